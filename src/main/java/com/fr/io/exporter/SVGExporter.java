package com.fr.io.exporter;

import com.fr.base.page.PagePainterProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.stable.bridge.StableFactory;

import java.awt.Graphics2D;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * To export resultbook or pagesetprovider to the svg format document.
 */
public class SVGExporter extends AbstractAppExporter{

	/**
	 * Constructor.
	 */
	public SVGExporter() {
		
	}

	/**
	 * Export.
	 * 
	 * @param out the final outputstream.
	 * @param reportbook the resultbook.
	 * @throws Exception
	 */
	public void export(OutputStream out, ResultWorkBook reportbook)
			throws Exception {
		// The page set is released only after the page export returns.
		PageSetProvider pageSet = reportbook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(reportbook)).traverse4Export();
		export(out, pageSet);
		pageSet.release();

	}

	/**
	 * Export.
	 * 
	 * @param out the final outputstream.
	 * @param pages the pageset.
	 * @throws Exception
	 */
	public void export(OutputStream out, PageSetProvider pages) throws Exception {
		DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
		Document document = domImpl.createDocument(null, "svg", null);
		
		SVGGraphics2D g2 = new SVGGraphics2D(document);

		// Pages are stacked top to bottom on one SVG canvas. y is the top of the next page in 96
		// dpi pixels. With two 1123 px pages the second starts at 1123.
		int y = 0;
		for(int i=0; i<pages.size(); i++) {
			ReportPageProvider page = pages.getPage(i);
			// A null page ends the export, and later pages are not drawn.
			if(page==null) {
				break;
			}
			int width = page.getPaperWidth().toPixI(96);
			int height = page.getPaperHeight().toPixI(96);
			// The child graphics starts at this page's top and is clipped to its size, so the
			// painter draws from its own origin.
			Graphics2D g2d = (Graphics2D) g2.create(0, y, width, height);
			HashMap paramClassMap = new HashMap();
			// These entries give the constructor parameter types by position for the "PagePainter"
			// lookup.
			paramClassMap.put("0", ReportPageProvider.class);
			paramClassMap.put("1", Graphics2D.class);
			PagePainterProvider pagePainterProvider = (PagePainterProvider) StableFactory.createNewObject("PagePainter",
					new Object[] { page, g2d, Integer.valueOf(96), Boolean.valueOf(false) }, paramClassMap);
			pagePainterProvider.convert();
			y += height;
			g2d.dispose();
		}

		// The second argument makes Batik write styles as CSS. out is flushed but not closed, so
		// the caller still owns it.
		g2.stream(new OutputStreamWriter(out, "UTF-8"), true);
		out.flush();

	}
}
