/*
 * Draws every target in one pie with the simple chart style. It shares its type number with
 * PIEOneTargetChart and differs from it only in leaving isOneTargetChart as inherited.
 */
package com.fr.bi.report.widget.chart;

import com.fr.bi.report.widget.chart.style.ChartStyle;
import com.fr.bi.report.widget.chart.style.SimpleChartStyle;

/**
 * A pie chart of all targets.
 */
public class PIEMutiTargetChart extends BIAbstractChart {

    @Override
    protected ChartStyle createStyle() {
        return new SimpleChartStyle();
    }

    @Override
    protected int getChartType() {
        // The same type number as PIEOneTargetChart, so isOneTargetChart alone separates the two
        // pie charts.
        return 5;
    }
}
