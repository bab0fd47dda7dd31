/*
 * Draws one bar chart per target: TiaoMutiTargetChart's type number, with isOneTargetChart
 * answering true.
 */
package com.fr.bi.report.widget.chart;

/**
 * A bar chart per target.
 */
public class TiaoOneTargetChart extends BIAbstractChart {

    @Override
    protected boolean isOneTargetChart() {
        return true;
    }

    @Override
    protected int getChartType() {
        return 0;
    }
}
