package com.fr.bi.report.widget.chart.style;

/**
 * The style of a dashboard: where its series are listed ("series_position").
 */
public class DashBoardStyle extends SimpleChartStyle {
}
