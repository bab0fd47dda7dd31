package com.fr.bi.report.widget.chart;

/**
 * A stacked bar chart of all targets.
 */
public class AccumulatedTiaoMutiTargetChart extends TiaoMutiTargetChart {

    @Override
    protected int getChartType() {
        return 1;
    }
}
