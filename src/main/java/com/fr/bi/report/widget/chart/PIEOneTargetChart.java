/*
 * Draws one pie per target, with the simple chart style and the same type number as
 * PIEMutiTargetChart. Answering true to isOneTargetChart is its only difference from that class.
 */
package com.fr.bi.report.widget.chart;

import com.fr.bi.report.widget.chart.style.ChartStyle;
import com.fr.bi.report.widget.chart.style.SimpleChartStyle;

/**
 * A pie chart per target.
 */
public class PIEOneTargetChart extends BIAbstractChart {

    @Override
    protected ChartStyle createStyle() {
        return new SimpleChartStyle();
    }

    @Override
    protected boolean isOneTargetChart() {
        // Always true, which splits the targets into one chart each.
        return true;
    }

    @Override
    protected int getChartType() {
        return 5;
    }
}
