/*
 * Renders a poly analysis block to HTML by delegating the cell rendering to the writer through a
 * WebElementReportCase that wraps this block. It then sizes the enclosing tag to reach the block's
 * far edge.
 */
package com.fr.bi.report.poly;

import com.fr.report.poly.AnalyECBlock;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;

public class BIPolyAnalyECBlock extends AnalyECBlock implements BIAnalyPolyBlock {
	private static final long serialVersionUID = -7450187792434782281L;

	@Override
	public void writeHtml(Tag tag, HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt) {
		// The bounds are converted to pixels at the repository resolution before being used for
		// CSS sizing.
		UnitRectangle rec = getBounds();
		int x = rec.x.toPixI(opt.getResolution());
		int y = rec.y.toPixI(opt.getResolution());
		int width = rec.width.toPixI(opt.getResolution());
		int height = rec.height.toPixI(opt.getResolution());
		tag.sub(getTag(writer, hchr, index, opt));
		// The outer size covers the offset plus the extent plus 5px; for example, x=10 and
		// width=100 give "115px".
		tag.css("width", x + width + 5 + "px").css("height", y + height + 5 + "px");
	}

	@Override
	public Tag getTag(HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt) {
		// getTag adds nothing and returns the content tag directly.
		return this.getContentTag(writer, hchr, index, opt);
	}

	@Override
	public Tag getContentTag(HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt) {
		return writer.writeReportToHtml(new WebElementReportCase(this, opt), index, hchr, opt);
	}

}
