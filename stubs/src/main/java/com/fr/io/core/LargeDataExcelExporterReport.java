// Stands in for the reporting platform: the next part of a large report that fits one .xls sheet. It starts at range.from (a page
// index when isPage, else a row) and sets range.to to where the next part starts, or -1 when nothing is left.
package com.fr.io.core;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.report.ResultECReport;
import com.fr.report.cell.CellElement;
import com.fr.stable.FT;

import java.util.Iterator;

public class LargeDataExcelExporterReport extends ExporterReport {
    public LargeDataExcelExporterReport(ResultECReport report, PageSetProvider pages, FT range, boolean isPage, int maxRows) {
        setReportSettings(report.getReportSettings());
        if (isPage) {
            int rowOffset = 0, columnOffset = 0, bandHeight = 0, bandY = -1, i = range.from;
            for (; i < pages.size(); i++) {
                ClippedPageProvider page = ExporterUtils.support(pages.getPage(i));
                if (page == null) {
                    continue;
                }
                if (page.getXY()[1] != bandY) {
                    if (bandY != -1 && rowOffset + bandHeight + page.getRowCount() > maxRows) {
                        break;
                    }
                    rowOffset += bandHeight;
                    columnOffset = 0;
                    bandY = page.getXY()[1];
                }
                addPage(page, rowOffset, columnOffset);
                columnOffset += page.getColumnCount();
                bandHeight = page.getRowCount();
            }
            range.to = i < pages.size() ? i : -1;
        } else {
            int end = Math.min(report.getRowCount(), range.from + maxRows);
            for (int r = range.from; r < end; r++) {
                setRowHeight(r - range.from, report.getRowHeight(r));
                for (Iterator it = report.getRow(r); it.hasNext(); ) {
                    CellElement ce = (CellElement) it.next();
                    addCellElement(ce.deriveCellElement(ce.getColumn(), r - range.from, ce.getColumnSpan(), Math.min(ce.getRowSpan(), end - r)));
                }
            }
            for (int c = 0; c < report.getColumnCount(); c++) {
                setColumnWidth(c, report.getColumnWidth(c));
            }
            range.to = end < report.getRowCount() ? end : -1;
        }
    }
}
