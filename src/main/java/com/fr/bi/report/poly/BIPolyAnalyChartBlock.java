package com.fr.bi.report.poly;

import com.fr.base.chart.BaseChartPainter;
import com.fr.report.poly.AnalyChartBlock;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * The computed chart of a BI chart widget; its tag is the bare chart.
 */
public class BIPolyAnalyChartBlock extends AnalyChartBlock implements BIAnalyPolyBlock {
	private static final long serialVersionUID = 3725573096734331893L;

	public BIPolyAnalyChartBlock(BaseChartPainter painter) {
		super(painter);
	}

	@Override
	public Tag getTag(HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt) {
		return getContentTag(writer, hchr, index, opt);
	}
}
