// Stands in for the reporting platform: one chart: title, plot and data definition.
package com.fr.chart.chartattr;

import com.fr.base.chartdata.TopDefinition;

import java.io.Serializable;

public class Chart implements Serializable, Cloneable {
    private String title = "";
    private Plot plot;
    private TopDefinition filterDefinition;

    public Chart() {
        this(new Plot());
    }

    public Chart(Plot plot) {
        this.plot = plot;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TopDefinition getFilterDefinition() {
        return filterDefinition;
    }

    public void setFilterDefinition(TopDefinition filterDefinition) {
        this.filterDefinition = filterDefinition;
    }

    public Object clone() throws CloneNotSupportedException {
        Chart c = (Chart) super.clone();
        c.plot = plot == null ? null : (Plot) plot.clone();
        c.filterDefinition = filterDefinition == null ? null : (TopDefinition) filterDefinition.clone();
        return c;
    }
}
