// Stands in for the reporting platform: layout attributes of a poly block (whether it keeps its width and height when shown).
package com.fr.report.stable;

import java.io.Serializable;

public class PolyBlockAttr implements Serializable, Cloneable {
    private boolean freezeWidth;
    private boolean freezeHeight;

    public boolean isFreezeWidth() {
        return freezeWidth;
    }

    public void setFreezeWidth(boolean freezeWidth) {
        this.freezeWidth = freezeWidth;
    }

    public boolean isFreezeHeight() {
        return freezeHeight;
    }

    public void setFreezeHeight(boolean freezeHeight) {
        this.freezeHeight = freezeHeight;
    }

    public boolean equals(Object o) {
        return o instanceof PolyBlockAttr && ((PolyBlockAttr) o).freezeWidth == freezeWidth && ((PolyBlockAttr) o).freezeHeight == freezeHeight;
    }

    public int hashCode() {
        return (freezeWidth ? 1 : 0) + (freezeHeight ? 2 : 0);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
