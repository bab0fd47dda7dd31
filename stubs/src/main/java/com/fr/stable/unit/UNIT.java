// Stands in for the reporting platform: a length held as a whole number of FU (1 inch = FU_PER_INCH FU).
package com.fr.stable.unit;

import java.io.Serializable;

public abstract class UNIT implements Comparable, Serializable, Cloneable {
    public static final long FU_PER_INCH = 1828800L;
    public static final UNIT ZERO = FU.getInstance(0);

    protected final long fu;

    protected UNIT(long fu) {
        this.fu = fu;
    }

    public long toFU() {
        return fu;
    }

    public float toPixF(int dpi) {
        return (float) fu * dpi / FU_PER_INCH;
    }

    public int toPixI(int dpi) {
        return Math.round(toPixF(dpi));
    }

    public UNIT add(UNIT u) {
        return FU.getInstance(fu + u.fu);
    }

    public UNIT subtract(UNIT u) {
        return FU.getInstance(fu - u.fu);
    }

    public boolean equal_zero() {
        return fu == 0;
    }

    public boolean not_equal_zero() {
        return fu != 0;
    }

    public boolean more_than_zero() {
        return fu > 0;
    }

    public boolean less_than_zero() {
        return fu < 0;
    }

    public int compareTo(Object o) {
        long other = ((UNIT) o).fu;
        return fu < other ? -1 : (fu == other ? 0 : 1);
    }

    public boolean equals(Object o) {
        return o instanceof UNIT && ((UNIT) o).fu == fu;
    }

    public int hashCode() {
        return (int) (fu ^ (fu >>> 32));
    }

    public String toString() {
        return String.valueOf(fu);
    }
}
