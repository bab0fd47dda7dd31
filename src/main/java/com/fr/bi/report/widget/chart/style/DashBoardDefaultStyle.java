package com.fr.bi.report.widget.chart.style;

/**
 * The dashboard style of a widget that sets none.
 */
public class DashBoardDefaultStyle extends DashBoardStyle {
}
