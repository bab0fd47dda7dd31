// Stands in for the reporting platform: a cell grid put together from clipped pages, as the Excel exporters write it.
package com.fr.io.core;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.page.PageSet;
import com.fr.report.ResultECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.AbstractResultElementCase;
import com.fr.report.stable.ReportSettings;

import java.util.Collections;
import java.util.Iterator;

abstract class ExporterReport extends AbstractResultElementCase implements ResultECReport {
    private ReportSettings reportSettings;

    /** Copies the page's cells, column widths and row heights to the given offset. */
    protected void addPage(ClippedPageProvider page, int rowOffset, int columnOffset) {
        for (int i = 0; i < page.getColumnCount(); i++) {
            setColumnWidth(columnOffset + i, page.getColumnWidth(i));
        }
        for (int i = 0; i < page.getRowCount(); i++) {
            setRowHeight(rowOffset + i, page.getRowHeight(i));
        }
        for (Iterator it = page.cellIterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            addCellElement(ce.deriveCellElement(ce.getColumn() + columnOffset, ce.getRow() + rowOffset, ce.getColumnSpan(), ce.getRowSpan()));
        }
    }

    public ReportSettings getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettings reportSettings) {
        this.reportSettings = reportSettings;
    }

    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        return PageSet.paginate(this, this, paperSetting);
    }

    public Iterator iteratorOfElementCase() {
        return Collections.singletonList(this).iterator();
    }
}
