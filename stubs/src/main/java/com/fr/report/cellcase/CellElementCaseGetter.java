// Stands in for the reporting platform: a cell grid with its column widths and row heights.
package com.fr.report.cellcase;

import com.fr.stable.unit.UNIT;

import java.util.Iterator;

public interface CellElementCaseGetter {
    int getRowCount();

    int getColumnCount();

    UNIT getColumnWidth(int column);

    UNIT getRowHeight(int row);

    /** All cells, row by row and by column within a row. */
    Iterator cellIterator();
}
