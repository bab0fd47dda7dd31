// Stands in for the reporting platform: an editable cell grid.
package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.report.cell.CellElement;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.stable.unit.UNIT;

public interface ElementCase extends ElementGetter, CellElementCaseGetter {
    CellElement getCellElement(int column, int row);

    void addCellElement(CellElement cell);

    void setColumnWidth(int column, UNIT width);

    void setRowHeight(int row, UNIT height);

    DynamicUnitList getColumnWidthList_DEC();

    DynamicUnitList getRowHeightList_DEC();
}
