// Stands in for the reporting platform: a chart collection as the report engine sees it.
package com.fr.base.chart;

import com.fr.chart.chartattr.Chart;
import com.fr.stable.xml.XMLable;

public interface BaseChartCollection extends XMLable {
    int getChartCount();

    Chart getChartWithIndex(int index);

    /** The painter of the computed charts. */
    BaseChartPainter createResultChartPainter();
}
