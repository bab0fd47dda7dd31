// Stands in for the reporting platform: a chart legend and its position (1 top, 2 left, 3 bottom, 4 right).
package com.fr.chart.chartattr;

import java.io.Serializable;

public class Legend implements Serializable, Cloneable {
    private int position = 4;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
