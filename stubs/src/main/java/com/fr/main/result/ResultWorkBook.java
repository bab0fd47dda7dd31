// Stands in for the reporting platform: a workbook of computed reports, as the exporters take it.
package com.fr.main.result;

import com.fr.base.page.PageSetProvider;
import com.fr.main.FineBook;
import com.fr.report.ResultReport;

import java.util.List;

public interface ResultWorkBook extends FineBook {
    ResultReport getReport(int index);

    ResultReport getResultReport(int index);

    /** Export settings handed on to the Excel writers as they are. */
    Object getReportExportAttr();

    /** The page sets of all reports, one after the other, each report with its paper setting from the list. */
    PageSetProvider generateReportPageSet(List paperSettings);

    void removeReport(int index);

    void clearAllTableData();
}
