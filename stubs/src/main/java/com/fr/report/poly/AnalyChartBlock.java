// Stands in for the reporting platform: a computed chart block of an analysis sheet; HTML is its chart as a PNG image in a div at its bounds.
package com.fr.report.poly;

import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

public class AnalyChartBlock extends PageChartBlock implements AnalyPolyBlock {
    public AnalyChartBlock() {
    }

    public AnalyChartBlock(BaseChartPainter painter) {
        super(painter);
    }

    public void writeHtml(Tag tag, HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt) {
        tag.sub(getTag(writer, hchr, index, opt));
    }

    public Tag getTag(HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt) {
        int dpi = opt.getResolution();
        return new Tag("div").css("position", "absolute").css("left", bounds.x.toPixI(dpi) + "px")
                .css("top", bounds.y.toPixI(dpi) + "px").sub(getContentTag(writer, hchr, index, opt));
    }

    public Tag getContentTag(HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt) {
        int dpi = opt.getResolution();
        int w = bounds.width.toPixI(dpi);
        int h = bounds.height.toPixI(dpi);
        BufferedImage img = GraphHelper.createBufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.fillRect(0, 0, w, h);
        if (chartPainter != null) {
            chartPainter.paint(g, w, h, dpi, Style.DEFAULT_STYLE);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Tag("img").attr("src", "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray()));
    }
}
