// Stands in for the reporting platform: an index range from (inclusive) to (exclusive).
package com.fr.stable;

import java.io.Serializable;

public class FT implements Serializable {
    public int from;
    public int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public String toString() {
        return "FT(" + from + "," + to + ")";
    }
}
