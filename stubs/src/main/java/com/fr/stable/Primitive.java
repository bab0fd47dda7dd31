// Stands in for the reporting platform: the marker value a data model gives for a SQL null.
package com.fr.stable;

public final class Primitive {

    public static final Primitive NULL = new Primitive();

    private Primitive() {
    }

    public String toString() {
        return "";
    }
}
