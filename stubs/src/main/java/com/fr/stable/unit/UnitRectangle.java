// Stands in for the reporting platform: a rectangle whose position and size are UNIT lengths.
package com.fr.stable.unit;

import java.io.Serializable;

public class UnitRectangle implements Cloneable, Serializable {
    public UNIT x = UNIT.ZERO;
    public UNIT y = UNIT.ZERO;
    public UNIT width = UNIT.ZERO;
    public UNIT height = UNIT.ZERO;

    public UnitRectangle() {
    }

    public UnitRectangle(UNIT x, UNIT y, UNIT width, UNIT height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public UnitRectangle(UnitRectangle r) {
        this(r.x, r.y, r.width, r.height);
    }

    public boolean equals(Object o) {
        if (!(o instanceof UnitRectangle)) {
            return false;
        }
        UnitRectangle r = (UnitRectangle) o;
        return x.equals(r.x) && y.equals(r.y) && width.equals(r.width) && height.equals(r.height);
    }

    public int hashCode() {
        return x.hashCode() * 31 + y.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
