// Stands in for the reporting platform: the value of a cell range of a cell grid: one value for one cell, else the values in an array.
package com.fr.report.core;

import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;

import java.util.ArrayList;
import java.util.List;

public class SimpleColumnRowNameSpace {
    public static Object resolveColumnRowRange(ColumnRowRange range, ElementCase ec) {
        ColumnRow from = range.getFrom();
        ColumnRow to = range.getTo();
        List values = new ArrayList();
        for (int r = Math.min(from.getRow(), to.getRow()); r <= Math.max(from.getRow(), to.getRow()); r++) {
            for (int c = Math.min(from.getColumn(), to.getColumn()); c <= Math.max(from.getColumn(), to.getColumn()); c++) {
                CellElement ce = ec.getCellElement(c, r);
                values.add(ce == null ? null : ce.getValue());
            }
        }
        return values.size() == 1 ? values.get(0) : values.toArray();
    }
}
