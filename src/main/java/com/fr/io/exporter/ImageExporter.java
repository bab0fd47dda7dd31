/*
 * Draws every page of a page set onto one RGB image, stacked top to bottom, and writes that image
 * with ImageIO in the configured format. A first pass measures the pages and collects them; a
 * second pass paints each page at its vertical offset through a PagePainter created by
 * StableFactory. Resolution, 96 by default, drives every conversion of paper size to pixels. The
 * suffix defaults to jpg.
 */
package com.fr.io.exporter;

import com.fr.base.GraphHelper;
import com.fr.base.page.PagePainterProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.stable.bridge.StableFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * 导出图片，所有分页纵向拼接成一张图。
 */
public class ImageExporter extends AbstractAppExporter {
    /**
     * Format name handed to ImageIO.write; a null value falls back to jpg at write time.
     */
    private String suffix;
    /**
     * Dots per inch used to turn paper width and height into pixels.
     */
    private int resolution;

    public ImageExporter() {
        suffix = "jpg";
        resolution = 96;
    }

    public ImageExporter(String suffix) {
        this();
        setSuffix(suffix);
    }

    /**
     * this() runs first, so the resolution assigned afterwards replaces the default of 96.
     */
    public ImageExporter(String suffix, int resolution) {
        this();
        this.resolution = resolution;
        setSuffix(suffix);
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public void export(OutputStream out, ResultWorkBook resWorkBook) throws Exception {
        // The whole workbook is paged with its paper setting list and traversed, and the page set
        // is released after the image has been written.
        PageSetProvider ps = resWorkBook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(resWorkBook)).traverse4Export();
        this.export(out, ps);
        ps.release();
    }

    public void export(OutputStream out, PageSetProvider pageSetProvider) throws Exception {
        int totalWidth = 0;//图片总宽度
        float totalHeight = 0;//图片总高度

        List pageList = new ArrayList();
        ReportPageProvider rpp;

        // 获取各张图片的高度和宽度
        for (int i = 0; i < pageSetProvider.size(); i++) {
            rpp = pageSetProvider.getPage(i);

            if (rpp == null) {
                break;
            }

            // The image is as wide as the widest page. Heights are summed as float and cast to int
            // only once, when the image is created. Example: three pages 100.4 px high give 301.2,
            // so the image is 301 px tall.
            totalWidth = Math.max(totalWidth, rpp.getPaperWidth().toPixI(resolution));
            totalHeight += rpp.getPaperHeight().toPixF(resolution);
            pageList.add(rpp);
        }

        // A null page ends the measuring loop, so only the pages collected before it are drawn.
        BufferedImage img = GraphHelper.createBufferedImage(totalWidth, (int) totalHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = img.createGraphics();

        float heightPosi = 0;//图片高度的位移变量
        for (int j = 0, pageCount = pageList.size(); j < pageCount; j++) {
            rpp = (ReportPageProvider) pageList.get(j);

            //确定每一张图片的坐标
            g2d.translate(0, (int) heightPosi);

            // Argument positions "0" and "1" are paired with ReportPageProvider and Graphics2D,
            // and are passed to StableFactory together with the page, the graphics, the resolution
            // and a false flag.
            HashMap map = new HashMap();
            map.put("0", ReportPageProvider.class);
            map.put("1", Graphics2D.class);
            Object pagePainterProvider = StableFactory.createNewObject("PagePainter", new Object[]{rpp, g2d, Integer.valueOf(resolution), Boolean.valueOf(false)}, map);
            ((PagePainterProvider) pagePainterProvider).convert();

            //若当前图片宽度小于整张图片结果的宽度，则当前图片的剩余部分填充白色
            int imageWidth = rpp.getPaperWidth().toPixI(resolution);
            // Pages narrower than the image leave a strip on their right, which is filled white
            // with the previous colour restored afterwards. Example: a total width of 800 and a
            // page width of 600 give a 200 px strip starting at x 600.
            if (imageWidth < totalWidth) {
                int imageHeight = rpp.getPaperHeight().toPixI(resolution);
                Color previousColor = g2d.getColor();
                g2d.setColor(Color.WHITE);
                g2d.fillRect(rpp.getPaperWidth().toPixI(resolution), 0, (int) (totalWidth - imageWidth), imageHeight);
                g2d.setColor(previousColor);
            }

            //从新确定下一张图片的起始坐标
            g2d.translate(0, -(int) heightPosi);
            // The translation is undone before the offset grows, so each page is placed at an
            // absolute offset rather than one that accumulates. The offset stays float and is cast
            // only when translating.
            heightPosi += rpp.getPaperHeight().toPixF(resolution);
        }
        ImageIO.write(img, suffix == null ? "jpg" : suffix, out);
    }
}
