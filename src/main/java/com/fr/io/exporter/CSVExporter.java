/*
 * Writes report cells as comma-separated text, one line per row, to an output stream in the server
 * charset. The workbook entry point walks each result report together with the paper setting at
 * the same index. Reports of type A or B are turned into a traversed page set, and each clipped
 * page is written as its own block of rows. Other non-null reports are written directly as an
 * element case. exportReport does the cell-to-text work for both paths, so every page or report
 * appends its rows to the same stream.
 */
package com.fr.io.exporter;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.io.core.ExporterUtils;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ECReport;
import com.fr.report.ResultReport;
import com.fr.report.cell.CellElement;
import com.fr.report.core.A.B.A;
import com.fr.report.core.A.B.B;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementGetter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.Format;
import java.util.Iterator;
import java.util.List;

public class CSVExporter extends AbstractAppExporter {
    /**
     * Each row is rebuilt column by column: gaps before a cell and after the last cell become
     * empty fields, so every row carries columnCount fields. Example: columnCount 4 and one cell
     * at column 2 holding "x" give ",,x,". The writer is flushed but not closed, so the caller's
     * stream stays usable for the next report or page.
     */
    private void exportReport(OutputStream out, ElementGetter eg) throws Exception{//按行输出单元格，逗号分隔
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(out,ConfigManager.getInstance().getServerCharset()));
        Iterator it;
        CellElement ce;
        int column, columnCount;
        columnCount = eg.getColumnCount();

        for (int i = 0, len = eg.getRowCount(); i < len; i++) {
            StringBuffer ceLine = new StringBuffer();
            int nextColumn = 0;

            for (it = eg.getRow(i); it.hasNext(); ) {
                ce = (CellElement) it.next();
                column = ce.getColumn();

                while (nextColumn < column) {
                    if (nextColumn != 0) {
                        ceLine.append(',');
                    }
                    ceLine.append("");
                    nextColumn++;
                }

                Object value = ce.getValue();
                if (value == null) {
                    value = "";
                }

                Style csvfs= ce.getStyle();
                Format format = csvfs.getFormat();

                // Gap filling has already moved nextColumn up to column, so the separator is only
                // needed when this cell is not in the first column.
                if (column != 0) {
                    ceLine.append(',');
                }

                String s =  Style.valueToText(value, format);
                // Text containing an ASCII comma or a full-width comma is wrapped in double
                // quotes, so the field is not split at that comma.
                if (s.indexOf(",") != -1 || s.indexOf("，") != -1) {
                    s = "\"" + s + "\"";
                }
                ceLine.append(s);
                // Trailing padding and the next gap both start counting from the column after this
                // cell.
                nextColumn = column + 1;
            }

            while (nextColumn < columnCount) {
                if (nextColumn != 0) {
                    ceLine.append(',');
                }
                ceLine.append("");
                nextColumn++;
            }

            pw.println(ceLine.toString());
        }

        pw.flush();
    }

    public void export(OutputStream out, ResultWorkBook resWorkBook) throws Exception {
        // The paper setting list is indexed in step with the reports, and all reports are written
        // one after another into the same stream.
        List paperSettingList = ReportUtils.getPaperSettingListFromWorkBook(resWorkBook);
        ResultReport res;
        for (int i = 0, len = resWorkBook.getReportCount(); i < len; i++) {
            res = resWorkBook.getResultReport(i);
            export(out, res, (PaperSettingProvider) paperSettingList.get(i));
        }
    }

    private void export(OutputStream out, ResultReport resReport, PaperSettingProvider paperSetting) throws Exception {
        // Reports of type A or B are exported through their traversed page set, which is released
        // after writing. Other non-null reports are cast to ECReport and written cell by cell.
        // Null reports are skipped.
        if (resReport instanceof A || resReport instanceof B) {//分页报表
            FRContext.getLogger().info("LayerReport start export");
            PageSetProvider ps = resReport.generateReportPageSet(paperSetting).traverse4Export();//获取分页模板及内容
            export(out, ps);
            ps.release();
        } else if (resReport != null) {//非分页报表
            FRContext.getLogger().info("UnLayerReport start export");
            exportReport(out, (ECReport) resReport);
        }
    }

    public void export(OutputStream out, PageSetProvider ps) throws Exception {
        ReportPageProvider rpp;
        for (int i = 0; i < ps.size(); i++) {
            rpp=ps.getPage(i);
            // If ExporterUtils.support returns null for a page, the loop stops there, so no later
            // pages of this set are written.
            ClippedPageProvider cpp = ExporterUtils.support(rpp);
            if (cpp == null) {
                break;  // 获取Sheet, 只到每一张纸为一个Sheet为止
            } else {
                exportReport(out, (ElementGetter) cpp);
            }
        }
    }
}
