// Stands in for the reporting platform: reads a cell grid row by row.
package com.fr.report.elementcase;

import java.util.Iterator;

public interface ElementGetter {
    int getRowCount();

    int getColumnCount();

    /** The cells that start in the row, ordered by column. */
    Iterator getRow(int row);
}
