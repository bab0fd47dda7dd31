/*
 * Presents the computed result of a BI poly sheet as a single element-case report. Every cell,
 * size and row accessor delegates to the sheet's first block, cast to ResultElementCase, so that
 * block must exist and be of that type before any accessor is called. Paging goes through
 * BIPolyPageGenerator, whose two-dimensional grid of pages is flattened into one page list.
 */
package com.fr.report;

import com.fr.base.DynamicUnitList;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.page.PageSet;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.page.BIPolyPageGenerator;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The result of a BI poly sheet. Its cell grid is that of its first block, and it pages through
 * BIPolyPageGenerator.
 */
public class BIAnalyReport extends AnalyPolySheet implements ResultECReport {
    private static final long serialVersionUID = 1L;

    /**
     * The block is looked up again on every call, so all delegates see whatever block 0 currently
     * is. The cast throws if that block is not a ResultElementCase.
     */
    private ResultElementCase grid() {
        return (ResultElementCase) getBlock(0);
    }

    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        ReportPageProvider[][] grid = new BIPolyPageGenerator(this).getReportPages();
        List pages = new ArrayList();
        // Pages are taken row by row of the generator's grid. For a 2x3 grid the list runs [0][0],
        // [0][1], [0][2], [1][0], [1][1], [1][2].
        for (int k = 0; k < grid.length; k++) {
            for (int j = 0; j < grid[k].length; j++) {
                pages.add(grid[k][j]);
            }
        }
        return new PageSet(pages);
    }

    public ReportSettings getReportSettings() {
        // Narrows the inherited return type. A settings object of another type would fail this
        // cast.
        return (ReportSettings) super.getReportSettings();
    }

    public int getRowCount() {
        return grid().getRowCount();
    }

    public int getColumnCount() {
        return grid().getColumnCount();
    }

    public Iterator getRow(int row) {
        return grid().getRow(row);
    }

    public Iterator cellIterator() {
        return grid().cellIterator();
    }

    public UNIT getColumnWidth(int column) {
        return grid().getColumnWidth(column);
    }

    public UNIT getRowHeight(int row) {
        return grid().getRowHeight(row);
    }

    public CellElement getCellElement(int column, int row) {
        return grid().getCellElement(column, row);
    }

    public void addCellElement(CellElement cell) {
        grid().addCellElement(cell);
    }

    public void setColumnWidth(int column, UNIT width) {
        grid().setColumnWidth(column, width);
    }

    public void setRowHeight(int row, UNIT height) {
        grid().setRowHeight(row, height);
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return grid().getColumnWidthList_DEC();
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return grid().getRowHeightList_DEC();
    }
}
