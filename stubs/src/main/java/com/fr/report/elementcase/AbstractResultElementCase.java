// Stands in for the reporting platform: a computed cell grid kept row by row; the grid's size is the extent of its cells.
package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.report.cell.CellElement;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public abstract class AbstractResultElementCase implements ResultElementCase, Serializable, Cloneable {
    public static final UNIT DEFAULT_COLUMN_WIDTH = FU.valueOfPix(72, 96);
    public static final UNIT DEFAULT_ROW_HEIGHT = FU.valueOfPix(19, 96);

    private ArrayList rows = new ArrayList();
    private int columnCount;
    private int rowCount;
    private DynamicUnitList columnWidthList = new DynamicUnitList(DEFAULT_COLUMN_WIDTH);
    private DynamicUnitList rowHeightList = new DynamicUnitList(DEFAULT_ROW_HEIGHT);

    public void addCellElement(CellElement cell) {
        while (rows.size() <= cell.getRow()) {
            rows.add(new TreeMap());
        }
        ((TreeMap) rows.get(cell.getRow())).put(Integer.valueOf(cell.getColumn()), cell);
        columnCount = Math.max(columnCount, cell.getColumn() + cell.getColumnSpan());
        rowCount = Math.max(rowCount, cell.getRow() + cell.getRowSpan());
    }

    public CellElement getCellElement(int column, int row) {
        return row < rows.size() ? (CellElement) ((TreeMap) rows.get(row)).get(Integer.valueOf(column)) : null;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public Iterator getRow(int row) {
        return row < rows.size() ? ((TreeMap) rows.get(row)).values().iterator() : Collections.EMPTY_LIST.iterator();
    }

    public Iterator cellIterator() {
        List all = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            all.addAll(((TreeMap) rows.get(i)).values());
        }
        return all.iterator();
    }

    public UNIT getColumnWidth(int column) {
        return columnWidthList.get(column);
    }

    public UNIT getRowHeight(int row) {
        return rowHeightList.get(row);
    }

    public void setColumnWidth(int column, UNIT width) {
        columnWidthList.set(column, width);
    }

    public void setRowHeight(int row, UNIT height) {
        rowHeightList.set(row, height);
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidthList;
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return rowHeightList;
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractResultElementCase c = (AbstractResultElementCase) super.clone();
        c.rows = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            c.rows.add(((TreeMap) rows.get(i)).clone());
        }
        c.columnWidthList = (DynamicUnitList) columnWidthList.clone();
        c.rowHeightList = (DynamicUnitList) rowHeightList.clone();
        return c;
    }
}
