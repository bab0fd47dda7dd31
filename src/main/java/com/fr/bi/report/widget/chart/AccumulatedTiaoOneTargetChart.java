package com.fr.bi.report.widget.chart;

/**
 * A stacked bar chart per target.
 */
public class AccumulatedTiaoOneTargetChart extends TiaoOneTargetChart {

    @Override
    protected int getChartType() {
        return 1;
    }
}
