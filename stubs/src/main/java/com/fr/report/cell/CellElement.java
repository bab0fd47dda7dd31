// Stands in for the reporting platform: one cell: position, span, value, style and display attributes.
package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.report.cell.cellattr.CellGUIAttr;

import java.io.Serializable;

public class CellElement implements Cloneable, Serializable {
    private int column;
    private int row;
    private int columnSpan = 1;
    private int rowSpan = 1;
    private Object value;
    private Style style = Style.DEFAULT_STYLE;
    private CellGUIAttr cellGUIAttr;

    public CellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    public CellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style == null ? Style.DEFAULT_STYLE : style;
    }

    public CellGUIAttr getCellGUIAttr() {
        return cellGUIAttr;
    }

    public void setCellGUIAttr(CellGUIAttr cellGUIAttr) {
        this.cellGUIAttr = cellGUIAttr;
    }

    /** A copy placed at another position with its span cut to the given size. */
    public CellElement deriveCellElement(int column, int row, int columnSpan, int rowSpan) {
        try {
            CellElement c = (CellElement) clone();
            c.column = column;
            c.row = row;
            c.columnSpan = columnSpan;
            c.rowSpan = rowSpan;
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
