// Stands in for the reporting platform: a chart axis.
package com.fr.chart.chartattr;

import java.io.Serializable;

public class Axis implements Serializable, Cloneable {
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
