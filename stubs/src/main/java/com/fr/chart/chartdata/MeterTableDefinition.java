// Stands in for the reporting platform: meter chart data: the name and value columns of a table data.
package com.fr.chart.chartdata;

public class MeterTableDefinition extends TableDataDefinition {
    private String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
