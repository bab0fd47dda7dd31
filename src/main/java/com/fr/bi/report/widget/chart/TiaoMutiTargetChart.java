package com.fr.bi.report.widget.chart;

/**
 * A bar chart of all targets.
 */
public class TiaoMutiTargetChart extends BIAbstractChart {

    @Override
    protected int getChartType() {
        return 0;
    }
}
