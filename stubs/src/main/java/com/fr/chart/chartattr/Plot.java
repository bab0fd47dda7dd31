// Stands in for the reporting platform: the drawing area of a chart: its chart type, legend and value axis.
package com.fr.chart.chartattr;

import java.io.Serializable;

public class Plot implements Serializable, Cloneable {
    private int chartType;
    private Legend legend = new Legend();
    private Axis yAxis = new NumberAxis();

    public int getChartType() {
        return chartType;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    public Legend getLegend() {
        return legend;
    }

    public Axis getyAxis() {
        return yAxis;
    }

    public Object clone() throws CloneNotSupportedException {
        Plot p = (Plot) super.clone();
        p.legend = legend == null ? null : (Legend) legend.clone();
        p.yAxis = yAxis == null ? null : (Axis) yAxis.clone();
        return p;
    }
}
