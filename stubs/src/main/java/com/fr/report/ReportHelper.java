// Stands in for the reporting platform: column width and row height lists and totals of a cell grid.
package com.fr.report;

import com.fr.base.DynamicUnitList;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.stable.unit.UNIT;

public class ReportHelper {
    public static DynamicUnitList createColumnWidthList(CellElementCaseGetter ec) {
        DynamicUnitList list = new DynamicUnitList();
        for (int i = 0; i < ec.getColumnCount(); i++) {
            list.set(i, ec.getColumnWidth(i));
        }
        return list;
    }

    public static DynamicUnitList createRowHeightList(CellElementCaseGetter ec) {
        DynamicUnitList list = new DynamicUnitList();
        for (int i = 0; i < ec.getRowCount(); i++) {
            list.set(i, ec.getRowHeight(i));
        }
        return list;
    }

    public static UNIT getTotalColumnWidth(CellElementCaseGetter ec) {
        return createColumnWidthList(ec).getRangeValueFromZero(ec.getColumnCount());
    }

    public static UNIT getTotalRowHeight(CellElementCaseGetter ec) {
        return createRowHeightList(ec).getRangeValueFromZero(ec.getRowCount());
    }
}
