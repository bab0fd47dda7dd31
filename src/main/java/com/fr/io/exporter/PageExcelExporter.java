/*
 * Exports a result workbook to xls, laying each report's pages across sheets that stay within
 * Excel's row and column limits. export hands the whole workbook to LargeDataPageExcelExporter as
 * soon as any report is of type A or B. Otherwise the inherited export calls exportBook.
 * exportBook builds a traversed page set per report, works out the grid of pages, and cuts that
 * grid at MAX_ROWS and MAX_COLS. It then writes one sheet per block through innerExportReport.
 */
package com.fr.io.exporter;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.cache.list.IntList;
import com.fr.io.core.ExporterUtils;
import com.fr.io.core.PageExcelExporterReport;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ECReport;
import com.fr.report.ResultReport;
import com.fr.report.core.A.B.A;
import com.fr.report.core.A.B.B;
import com.fr.report.core.ReportUtils;
import com.fr.stable.ExportConstants;
import com.fr.stable.FT;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.util.List;

public class PageExcelExporter extends ExcelExporter {

    public PageExcelExporter(List paperSettingList) {
        super(paperSettingList);
    }

    public void export(OutputStream out, ResultWorkBook resWorkBook) throws Exception{
        export(out, resWorkBook, false);
    }

    public void export(OutputStream out, ResultWorkBook resWorkBook, boolean previewPage) throws Exception{
        if (resWorkBook == null) throw new Exception("Report can not be null!");

        for (int i = 0; i < resWorkBook.getReportCount(); i++){
            // A single matching report sends the entire workbook, including its other reports,
            // down the large-data path with isPage true, and the return skips the normal export.
            if (resWorkBook.getReport(i) instanceof A || resWorkBook.getReport(i) instanceof B){
                LargeDataPageExcelExporter le = new LargeDataPageExcelExporter(paperSettingList, true);
                le.export(out, resWorkBook, previewPage);
                return;
            }
        }

        super.export(out, resWorkBook, previewPage);
    }

   //  反射加载PageExcel2007Exporter
    protected Class getExcel2007ExportClass() throws ClassNotFoundException {
        // The 2007 exporter is loaded by class name at run time.
        return Class.forName("com.fr.io.exporter.PageExcel2007Exporter");
    }

    protected void exportBook(ResultWorkBook resWorkBook, HSSFWorkbook book, List iowriterList, List paperSettingList,
            List resReportList, boolean previewPage) throws Exception {
        for (int i = 0; i < resWorkBook.getReportCount(); i++) {
            resReportList.add(resWorkBook.getReport(i));
        }

        // pagesBefores[i] counts the pages in earlier reports, so page numbers run across the
        // whole workbook, and pageCount ends as the total. Example: reports of 3 and 5 pages give
        // pagesBefores 0 and 3 and a pageCount of 8. A null report keeps a null provider and a
        // value of 0.
        PageSetProvider[] pageProviders = new PageSetProvider[resWorkBook.getReportCount()];
        int[] pagesBefores = new int[resWorkBook.getReportCount()];
        int pageCount = 0;

        for (int i = 0; i < resWorkBook.getReportCount(); i++) {
            if (resWorkBook.getReport(i) != null) {
                pageProviders[i] = ((ResultReport) resReportList.get(i)).generateReportPageSet(paperSettingList == null ? null : (PaperSettingProvider) paperSettingList.get(i)).traverse4Export();
                pagesBefores[i] = pageCount;
                pageCount += pageProviders[i].size();
            }
        }

        for (int i = 0; i < resWorkBook.getReportCount(); i++) {
            ECReport report = (ECReport) resReportList.get(i);
            PageSetProvider pageSetProvider = pageProviders[i];

            //以下为带分页的Excel导出
            FT of = null;
            int[] xy = null;
            int pageXC = 0;
            int pageYC = 0;
            int pageHoriCurr = 0;
            int pageVertCurr = 0;
            // Break lists hold 1-based grid positions where a new sheet block starts; both begin
            // at 1, so the first block starts at the first page.
            IntList horizontalBreaks = new IntList();
            horizontalBreaks.add(1);
            IntList verticalBreaks = new IntList();
            verticalBreaks.add(1);
            int pageOrder = ReportUtils.getReportSettings(report).getPageOrder();
            // With page order 0, y indices grow first, so the first pass counts pages until the y
            // index stops increasing; that count is pageYC. Rows are summed along the way, and a
            // vertical break is recorded whenever the running total passes MAX_ROWS. Example:
            // pages of R rows with R <= MAX_ROWS < 2R give breaks 1, 2 and 3, one page per block.
            if (pageOrder == 0) {
                for (int j = 0; j < pageSetProvider.size(); j++) { // 计算Y向分页数量
                    ClippedPageProvider clippedPage = ExporterUtils.support(pageSetProvider.getPage(j));
                    if (pageYC >= clippedPage.getXY()[1] + 1) {
                        break;
                    }
                    pageYC = clippedPage.getXY()[1] + 1;
                    pageVertCurr += clippedPage.getRowCount();
                    if(pageVertCurr > ExportConstants.MAX_ROWS){
                        verticalBreaks.add(pageYC);
                        pageVertCurr = clippedPage.getRowCount();
                    }
                }
                // Pages per column of the grid divide the set evenly, so the number of columns is
                // size / pageYC. The next loop steps by pageYC to visit the top page of each
                // column and sums their column counts against MAX_COLS.
                pageXC = pageSetProvider.size() / pageYC; // X向分页数量
                for (int j = 0; j < pageSetProvider.size(); j += pageYC) {
                    ClippedPageProvider clippedPage = ExporterUtils.support(pageSetProvider.getPage(j));
                    pageHoriCurr += clippedPage.getColumnCount();
                    if(pageHoriCurr > ExportConstants.MAX_COLS){
                        horizontalBreaks.add(clippedPage.getXY()[0] + 1);
                        pageHoriCurr = clippedPage.getColumnCount();
                    }
                }
            } else {
                // The mirror case: x indices grow first, so the scan counts pageXC and checks
                // column totals, and the rows pass steps by pageXC.
                for (int j = 0; j < pageSetProvider.size(); j++) { // 计算X向分页数量
                    ClippedPageProvider clippedPage = ExporterUtils.support(pageSetProvider.getPage(j));
                    if (pageXC >= clippedPage.getXY()[0] + 1) {
                        break;
                    }
                    pageXC = clippedPage.getXY()[0] + 1;
                    pageHoriCurr += clippedPage.getColumnCount();
                    if(pageHoriCurr > ExportConstants.MAX_COLS){
                        horizontalBreaks.add(pageXC);
                        pageHoriCurr = clippedPage.getColumnCount();
                    }
                }
                pageYC = pageSetProvider.size() / pageXC; // Y向分页数量
               for (int j = 0; j < pageSetProvider.size(); j += pageXC) {
                    ClippedPageProvider clippedPage = ExporterUtils.support(pageSetProvider.getPage(j));
                    pageVertCurr += clippedPage.getRowCount();
                    if(pageVertCurr > ExportConstants.MAX_ROWS){
                        verticalBreaks.add(clippedPage.getXY()[1]+1);
                        pageVertCurr = clippedPage.getRowCount();
                    }
                }
            }
            // of carries the number of pages before this report and the workbook total; xy carries
            // the grid size.
            of = new FT(pagesBefores[i], pageCount);
            xy = new int[]{pageXC, pageYC};


            for (int k = 0; k < horizontalBreaks.size(); k++){
                // Each block runs from one break to the next, and the last block ends at pageXC +
                // 1 or pageYC + 1. Example: horizontal breaks 1 and 3 with pageXC 4 give ranges
                // (1,3) and (3,5), written to sheets "Name" and "Name_2".
                FT endPage  = new FT(horizontalBreaks.get(k), k != horizontalBreaks.size() - 1 ? horizontalBreaks.get(k + 1):pageXC + 1);
                for(int n = 0; n < verticalBreaks.size(); n++){
                    FT endPageY = new FT(verticalBreaks.get(n), n != verticalBreaks.size() - 1 ? verticalBreaks.get(n + 1):pageYC + 1);
                    innerExportReport(new PageExcelExporterReport(report, pageSetProvider, endPage, endPageY, of, xy, pageOrder), resWorkBook.getReportExportAttr(), resWorkBook.getReportName(i)
                            + ((k == 0) ? "" : ("_" + (k + 1)))
                            + ((n == 0) ? "" : ("_" + (n + 1))), book, iowriterList, paperSettingList, i);
                }
            }

            // Page sets are kept when previewing; otherwise each one is released after all of its
            // blocks are written.
            if(!previewPage)
                pageSetProvider.release();
        }

    }
}
