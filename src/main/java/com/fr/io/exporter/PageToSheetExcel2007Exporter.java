/*
 * Writes each page of every report as its own sheet in an xlsx workbook. exportBook first builds a
 * traversed page set for each usable report and records how many pages come before it. It then
 * renumbers every page into one running sequence with the workbook total, and exports each page as
 * a sheet named "Page" plus that number. Reports of type A or B are logged as errors and skipped.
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

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 输出每个分页到Excel每个sheet里面
 */
public class PageToSheetExcel2007Exporter extends Excel2007Exporter {

    @Override
    public void export(OutputStream out, ResultWorkBook resWorkBook) throws Exception{
        export(out, resWorkBook, false);
    }

     public PageToSheetExcel2007Exporter(List paperSettingList) {
        super(paperSettingList);
    }

    @Override
    protected void exportBook(ResultWorkBook resWorkBook, XSSFWorkbook book, List iowriterList, List paperSettingList,
                              List resReportList, boolean previewPage) throws Exception {
        for (int i = 0; i < resWorkBook.getReportCount(); i++) {
            resReportList.add(resWorkBook.getReport(i));
        }
        // pageProvider and pagesBefores grow only for exported reports, so their positions count
        // exported reports rather than workbook indices.
        List<PageSetProvider> pageProvider = new ArrayList<PageSetProvider>(resWorkBook.getReportCount());
        IntList pagesBefores = new IntList(resWorkBook.getReportCount());
        int pageCount = 0;
        for (int i = 0; i < resWorkBook.getReportCount(); i++) {
            if(resWorkBook.getReport(i) instanceof B || resWorkBook.getReport(i) instanceof A){
                FRContext.getLogger().error("Report index :" + (i+1) + ", Layer Report can not export by this way");
                continue;
            }
            if (resWorkBook.getReport(i) != null) {
                pageProvider.add(((ResultReport) resReportList.get(i)).generateReportPageSet(paperSettingList == null ? null
                        : (PaperSettingProvider) paperSettingList.get(i)).traverse4Export());
                pagesBefores.add(pageCount);
                pageCount += pageProvider.get(pageProvider.size() - 1).size();
            }
        }
        for (int pageIndex = 0; pageIndex < pageProvider.size(); pageIndex++) {
            PageSetProvider pageSetProvider = pageProvider.get(pageIndex);
            for (int i = 0; i < pageSetProvider.size(); i++) {
                ReportPageProvider page = pageSetProvider.getPage(i);
                page.setTotalPages(pageCount);
                // Pages are renumbered in place: with reports of 2 and 3 pages, the second
                // report's numbers are shifted by 2, and every page reports a total of 5.
                page.setCurrentPageNumber(page.getCurrentPageNumber() + pagesBefores.get(pageIndex));
                innerExportReport(new PageToSheetExcelExporterReport(page),  resWorkBook.getReportExportAttr(), "Page" + page.getCurrentPageNumber(),
                        book, iowriterList, paperSettingList, pageIndex);
            }
            // Page sets are kept when previewing; otherwise each is released once all of its pages
            // are written.
            if(!previewPage)
                pageSetProvider.release();
        }
    }
}
