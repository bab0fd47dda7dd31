/*
 * Paints the pages of a workbook or page set into a single SWF stream, stacking them vertically on
 * one canvas as wide as the widest page and as tall as all pages together. Pages are measured at
 * 96 dpi, or at 144 dpi when built to print as an image, and the drawing is scaled to 72 units per
 * inch. In image mode the pages are first painted into a BufferedImage that is then drawn into the
 * SWF. Otherwise they are painted straight onto the SWFGraphics2D.
 */
package com.fr.io.exporter;

import com.fr.base.FRCoreContext;
import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.base.page.PagePainterProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.INCH;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.standard.MediaPrintableArea;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * Export to SWF format.
 */
public class SWFExporter extends AbstractAppExporter{
	/**
	 * Resolution used instead of 96 when isPrintAsImage is true.
	 */
	private static final int DEFAULT_IMAGE_EXPORT_RESOLUTION = 144;
	private boolean isPrintAsImage = false;

	public SWFExporter() {
		this(false);
	}

	/**
     * <p>isPrintAsImageSetting set is View export style in the report server. As followings:
     * 
     * <pre>
	 *     SWFExporter exporter = new SWFExporter(true);
	 * </pre>
     * 
     * @param isPrintAsImageSetting The boolean value, which the report server set.
     * */
	public SWFExporter( boolean isPrintAsImageSetting ) {
		this.isPrintAsImage = isPrintAsImageSetting;
	}

	public void export(OutputStream out, ResultWorkBook reportbook)
			throws Exception {
		// Builds the page set from the book's own paper settings and releases it after writing.
		PageSetProvider pageSet = reportbook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(reportbook)).traverse4Export();
		export(out, pageSet);
		pageSet.release();

	}

	public void export(OutputStream out, PageSetProvider pages)
			throws Exception {
		// A null stream or page set writes nothing and returns without error.
		if (out == null || pages == null) {
			return;
		}  
		int width = 0;
		float height = 0;
        int outputResolution = isPrintAsImage ? DEFAULT_IMAGE_EXPORT_RESOLUTION : 96;
        // For example, 96 dpi gives 0.75 and 144 dpi gives 0.5.
        double rate = 72.0 / outputResolution;
		List pagePros = new ArrayList();
		ReportPageProvider pagePro;
		SWFGraphics2D g2d;
		// Set for the whole painting pass and cleared before endExport, also when a page lookup
		// or the painting throws, so it does not stay set on this thread for later exports.
		FRCoreContext.TMAP.set(Boolean.TRUE);
		try {
			for(int i=0; i<pages.size(); i++) {
				pagePro = pages.getPage(i);
				if (pagePro == null) {
					// The first null page ends the collection, so any later pages are not
					// exported.
					break;
				}
				// For example, at 96 dpi a page 8.5 inches wide gives 816 pixels, and two 11-inch
				// pages sum to a height of 2112.
				width = Math.max(width, pagePro.getPaperWidth().toPixI(outputResolution));
				height += pagePro.getPaperHeight().toPixF(outputResolution);
				pagePros.add(pagePro);
			}
        
			g2d = new SWFGraphics2D(out, new Dimension(width, (int)height));
            g2d.startExport();
            // Painted before scaling, so the white fill covers the whole canvas in unscaled
            // pixels.
            ColorBackground.getInstance(Color.white).paint(g2d, new Rectangle2D.Double(0, 0, width, height));
			g2d.scale(rate, rate);
            //compute lefttop of the printer
            PrintService ps = PrinterJob.getPrinterJob().getPrintService();
            // When a default print service exists, drawing is shifted up and left by its
            // printable-area origin, converted at 96 dpi.
            if(ps != null){
                MediaPrintableArea printableArea = (MediaPrintableArea) ps.getDefaultAttributeValue(MediaPrintableArea.class);
            	g2d.translate(- new INCH(printableArea.getX(MediaPrintableArea.INCH)).toPixI(96),
            			- new INCH(printableArea.getY(MediaPrintableArea.INCH)).toPixI(96));
            }
            if(isPrintAsImage){
                // The image has the canvas size in pixels and is drawn at the scaled, shifted
                // origin.
                BufferedImage image = GraphHelper.createBufferedImage(width, (int)height, BufferedImage.TYPE_INT_RGB);
                drawPage(image.createGraphics(), rate, outputResolution, pagePros);
                g2d.drawImage(image, 0, 0, width, (int)height, null);
            } else {
                drawPage(g2d, rate, outputResolution, pagePros);
            }
		} finally {
			FRCoreContext.TMAP.set(null);
		}
		// Reached only when collecting and painting finish without an exception.
		g2d.endExport();

	}
	
	/**
	 * Each page is painted by a PagePainter obtained from StableFactory after translating down by
	 * the summed heights of the earlier pages. The translation is undone after each page so
	 * offsets do not compound. The offset is truncated to int, so a sum of 1056.4 shifts by 1056.
	 */
	private void drawPage(Graphics2D g2d, double rate, int outputResolution, List pagePros){
		ReportPageProvider pagePro;
		float height = 0;
		for(int i=0, size=pagePros.size(); i<size; i++){
			pagePro = (ReportPageProvider) pagePros.get(i);
			g2d.translate(0, (int)height);
			HashMap paramClassMap = new HashMap();
			paramClassMap.put("0", ReportPageProvider.class);
			paramClassMap.put("1", Graphics2D.class);
			PagePainterProvider pagePainterProvider = (PagePainterProvider) StableFactory.createNewObject("PagePainter",
					new Object[] { pagePro, g2d, Integer.valueOf(outputResolution), Boolean.valueOf(false) }, paramClassMap);
			pagePainterProvider.convert();
			// Restores the origin before the next page is painted.
			g2d.translate(0, (int)-height);
			height += pagePro.getPaperHeight().toPixF(outputResolution);
		}
	}
}
