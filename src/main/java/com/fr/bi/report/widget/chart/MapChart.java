package com.fr.bi.report.widget.chart;

import com.fr.bi.report.widget.chart.style.ChartStyle;
import com.fr.bi.report.widget.chart.style.SimpleChartStyle;

/**
 * A map coloured by the targets of each area (the category dimension).
 */
public class MapChart extends BIAbstractChart {

    @Override
    protected ChartStyle createStyle() {
        return new SimpleChartStyle();
    }

    @Override
    protected int getChartType() {
        return 9;
    }
}
