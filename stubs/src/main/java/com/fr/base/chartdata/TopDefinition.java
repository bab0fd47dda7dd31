// Stands in for the reporting platform: where a chart's data comes from.
package com.fr.base.chartdata;

import java.io.Serializable;

public abstract class TopDefinition implements Serializable, Cloneable {
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
