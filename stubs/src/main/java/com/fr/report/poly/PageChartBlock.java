// Stands in for the reporting platform: a computed chart block as shown on pages.
package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;

public class PageChartBlock extends ResultChartBlock {
    public PageChartBlock() {
    }

    public PageChartBlock(BaseChartPainter painter) {
        this.chartPainter = painter;
    }
}
