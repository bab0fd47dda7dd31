// Stands in for the reporting platform: writes a result workbook as an .xlsx file with POI, one sheet per report, as ExcelExporter does.
package com.fr.io.exporter;

import com.fr.main.result.ResultWorkBook;
import com.fr.report.Report;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Excel2007Exporter extends AbstractAppExporter {
    protected List paperSettingList;

    public Excel2007Exporter(List paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    public void export(OutputStream out, ResultWorkBook resWorkBook) throws Exception {
        export(out, resWorkBook, false);
    }

    public void export(OutputStream out, ResultWorkBook resWorkBook, boolean previewPage) throws Exception {
        XSSFWorkbook book = new XSSFWorkbook();
        exportBook(resWorkBook, book, new ArrayList(), paperSettingList, new ArrayList(), previewPage);
        book.write(out);
        out.flush();
    }

    protected void exportBook(ResultWorkBook resWorkBook, XSSFWorkbook book, List iowriterList, List paperSettingList,
                              List resReportList, boolean previewPage) throws Exception {
        for (int i = 0; i < resWorkBook.getReportCount(); i++) {
            resReportList.add(resWorkBook.getReport(i));
            innerExportReport(resWorkBook.getReport(i), resWorkBook.getReportExportAttr(), resWorkBook.getReportName(i), book,
                    iowriterList, paperSettingList, i);
        }
    }

    protected void innerExportReport(Report report, Object exportAttr, String sheetName, Workbook book, List iowriterList,
                                     List paperSettingList, int reportIndex) throws Exception {
        ExcelExporter.writeSheet(report, sheetName, book);
    }
}
