/*
 * Exports a result workbook into an HSSF Excel workbook with one sheet per page rather than one
 * per report. exportBook first copies every report into reportList, then builds a page set for
 * each eligible report while recording, in reportPageCount, how many pages precede it in the book.
 * A second pass renumbers each page against the book-wide total and passes it to innerExportReport
 * as its own sheet. The public export passes previewPage as false, so each page set is released
 * once its pages are written.
 */
package com.fr.io.exporter;

import com.fr.base.FRContext;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.cache.list.IntList;
import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;
import com.fr.report.core.A.B.A;
import com.fr.report.core.A.B.B;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * To export a collection of Page objects, and Page should be on a sheet.
 *
 */
public class PageToSheetExcelExporter extends ExcelExporter {
    
    /**
     * Construct a lists to export.
     *
     * @param paperSettingProviderList
     *               the paperSettingProviderList for different reports.
     */
    public PageToSheetExcelExporter(List paperSettingProviderList){
        super(paperSettingProviderList);
    }	
     
     /**
      * Export.
      * @param out the outputStream the result outputstream.
      * @param reportbook the report.
      * @throws Exception while reading or writing error.
      */
    public void export(OutputStream out, ResultWorkBook reportbook) throws Exception{
        export(out, reportbook, false);
    }

    /**
     * Resolves the 2007-format exporter class by name at run time and throws
     * ClassNotFoundException if it cannot be loaded.
     */
    protected Class getExcel2007ExportClass() throws ClassNotFoundException {
        return Class.forName("com.fr.io.exporter.PageToSheetExcel2007Exporter");
    }

    protected void exportBook(ResultWorkBook reportbook, HSSFWorkbook wb,
                           List iowriterList,  List paperSettingList, List reportList, boolean previewPage)
            throws Exception {

        // Every report is added, including ones skipped below, so that reportList.get(i) keeps
        // matching reportbook.getReport(i).
        for(int i = 0; i < reportbook.getReportCount(); i++){
            reportList.add(reportbook.getReport(i));
        }

        List pageSetList = new ArrayList(reportbook.getReportCount());
        IntList reportPageCount = new IntList(reportbook.getReportCount());
        int totalPages = 0;
        for (int i = 0; i < reportbook.getReportCount(); i++) {
            // Reports of type B or A are only logged and get no page set or offset entry.
            if (reportbook.getReport(i) instanceof B || reportbook.getReport(i) instanceof A) {
                FRContext.getLogger().error(new StringBuffer().append("Report index :")
                        .append(i + 1)
                        .append(", Layer Report can not export by this way")
                        .toString());
            } else if (reportbook.getReport(i) != null) {
                ResultReport report = (ResultReport) reportList.get(i);
                // With no paper setting list, a null provider is passed to generateReportPageSet.
                PaperSettingProvider paperProvider = paperSettingList == null ? null : (PaperSettingProvider) paperSettingList.get(i);
                PageSetProvider tempProvider = report.generateReportPageSet(paperProvider).traverse4Export();
                pageSetList.add(tempProvider);
                // Stores the running total before this report's pages are added; for reports of 3
                // and 2 pages the offsets are 0 and 3 and totalPages ends at 5.
                reportPageCount.add(totalPages);

                totalPages += tempProvider.size();
            }
        }

        for (int i = 0; i < pageSetList.size(); i++) {
            PageSetProvider pageSet = (PageSetProvider) pageSetList.get(i);
            for (int p = 0; p < pageSet.size(); p++) {
                ReportPageProvider tmpPg = pageSet.getPage(p);
                tmpPg.setTotalPages(totalPages);
                // Shifts a page's number within its report to its number in the book; with the
                // example above, page 1 of the second report becomes page 4.
                tmpPg.setCurrentPageNumber(tmpPg.getCurrentPageNumber() + reportPageCount.get(i));
                PageToSheetExcelExporterReport exportReport = new PageToSheetExcelExporterReport(tmpPg);

                // The sheet is named "Page" followed by the book-wide number, for example "Page4".
                innerExportReport(exportReport, reportbook.getReportExportAttr(), new StringBuffer().append("Page").append(tmpPg.getCurrentPageNumber()).toString(), wb, iowriterList, paperSettingList, i);
 
            }

            // In preview mode the page set is left unreleased.
            if (!previewPage) {
                pageSet.release();
            }
        }
    }
}
