package com.fr.bi.report.poly;

import com.fr.report.block.AnalyPolyBlock;

/**
 * A computed block of a BI widget: its tag is its bare content, placed by the page.
 */
public interface BIAnalyPolyBlock extends AnalyPolyBlock {
}
