// Stands in for the reporting platform: the part of one block that falls on one page, as a cell grid in page-local rows and columns.
package com.fr.base.page;

import com.fr.base.DynamicUnitList;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.elementcase.ElementGetter;

public interface ClippedPageProvider extends ElementGetter, CellElementCaseGetter {
    /** The page's position in the page grid: {x, y}. */
    int[] getXY();

    void setColumnWidthDynamicPixList(DynamicUnitList list);

    void setRowHeightDynamicPixList(DynamicUnitList list);
}
