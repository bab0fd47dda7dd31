// Stands in for the reporting platform's copy of iText: one table row whose height (in twips, negative for an exact height) can be set.
package com.fr.third.com.lowagie.text;

import java.util.Map;

public class Row {
    private final Object row;
    private final Map heights;

    Row(Object row, Map heights) {
        this.row = row;
        this.heights = heights;
    }

    public void setHeight(int height) {
        heights.put(row, Integer.valueOf(height));
    }
}
