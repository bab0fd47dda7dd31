// Stands in for the reporting platform: a value axis that can show its unit.
package com.fr.chart.chartattr;

public class NumberAxis extends Axis {
    private String showUnit = "";

    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }
}
