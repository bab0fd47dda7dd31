package com.fr.bi.report.widget.chart.style;

/**
 * The style of a chart whose targets each pick their own chart type on the shared axes: the value
 * unit and series position of the single-axis style.
 */
public class BIMutileAxisChartStyle extends BISingleAxisChartStyle {
}
