package com.fr.bi.report.widget.chart.style;

import com.fr.chart.chartattr.Plot;
import com.fr.json.ParseJSON;

/**
 * A chart's look, read from the widget's "style" and put on the chart's plot.
 */
public interface ChartStyle extends ParseJSON {

    void dealWithStyle(Plot plot);
}
