// Stands in for the reporting platform: a growable list of column widths or row heights; a missing entry counts as the default size.
package com.fr.base;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicUnitList implements Cloneable, Serializable {
    private UNIT defaultValue;
    private ArrayList list = new ArrayList();

    public DynamicUnitList() {
        this(UNIT.ZERO);
    }

    public DynamicUnitList(UNIT defaultValue) {
        this.defaultValue = defaultValue;
    }

    public UNIT get(int i) {
        UNIT u = i < list.size() ? (UNIT) list.get(i) : null;
        return u == null ? defaultValue : u;
    }

    public void set(int i, UNIT value) {
        while (list.size() <= i) {
            list.add(null);
        }
        list.set(i, value);
    }

    public int size() {
        return list.size();
    }

    /** Sum over [from, to). */
    public UNIT getRangeValue(int from, int to) {
        long sum = 0;
        for (int i = from; i < to; i++) {
            sum += get(i).toFU();
        }
        return FU.getInstance(sum);
    }

    /** Sum over [0, to). */
    public UNIT getRangeValueFromZero(int to) {
        return getRangeValue(0, to);
    }

    /** The sizes as a list of pixel-convertible units; the painter converts them at its resolution. */
    public DynamicUnitList toDynamicPixList() {
        DynamicUnitList l = new DynamicUnitList(defaultValue);
        l.list = new ArrayList(list);
        return l;
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicUnitList l = (DynamicUnitList) super.clone();
        l.list = (ArrayList) list.clone();
        return l;
    }
}
