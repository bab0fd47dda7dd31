package com.fr.bi.report.widget.chart.style;

/**
 * Base of the axis chart styles: the series position of SimpleChartStyle.
 */
public abstract class AbstractChartStyle extends SimpleChartStyle {
}
