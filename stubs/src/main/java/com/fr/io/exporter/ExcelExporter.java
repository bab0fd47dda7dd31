// Stands in for the reporting platform: writes a result workbook as an .xls file with POI, one sheet per report: cell values, spans,
// column widths and row heights. A report past the .xls limits goes to the Excel 2007 exporter when that class is there.
package com.fr.io.exporter;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.ExportConstants;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;

public class ExcelExporter extends AbstractAppExporter {
    protected List paperSettingList;

    public ExcelExporter() {
        this(null);
    }

    public ExcelExporter(List paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    public void export(OutputStream out, ResultWorkBook resWorkBook) throws Exception {
        export(out, resWorkBook, false);
    }

    public void export(OutputStream out, ResultWorkBook resWorkBook, boolean previewPage) throws Exception {
        if (checkExcelExportVersion() && isPastXlsLimits(resWorkBook)) {
            try {
                AppExporter exporter = (AppExporter) getExcel2007ExportClass().getConstructor(List.class).newInstance(paperSettingList);
                exporter.export(out, resWorkBook);
                return;
            } catch (ClassNotFoundException e) {
                FRContext.getLogger().info("no Excel 2007 exporter " + e.getMessage() + ", writing .xls");
            }
        }
        HSSFWorkbook book = new HSSFWorkbook();
        exportBook(resWorkBook, book, new ArrayList(), paperSettingList, new ArrayList(), previewPage);
        book.write(out);
        out.flush();
    }

    private static boolean isPastXlsLimits(ResultWorkBook book) {
        for (int i = 0; i < book.getReportCount(); i++) {
            Object report = book.getReport(i);
            if (report instanceof ElementCase && (((ElementCase) report).getRowCount() > ExportConstants.MAX_ROWS
                    || ((ElementCase) report).getColumnCount() > ExportConstants.MAX_COLS)) {
                return true;
            }
        }
        return false;
    }

    protected boolean checkExcelExportVersion() {
        return true;
    }

    protected Class getExcel2007ExportClass() throws ClassNotFoundException {
        return Excel2007Exporter.class;
    }

    protected void exportBook(ResultWorkBook resWorkBook, HSSFWorkbook book, List iowriterList, List paperSettingList,
                              List resReportList, boolean previewPage) throws Exception {
        for (int i = 0; i < resWorkBook.getReportCount(); i++) {
            resReportList.add(resWorkBook.getReport(i));
            innerExportReport(resWorkBook.getReport(i), resWorkBook.getReportExportAttr(), resWorkBook.getReportName(i), book,
                    iowriterList, paperSettingList, i);
        }
    }

    protected void innerExportReport(Report report, Object exportAttr, String sheetName, Workbook book, List iowriterList,
                                     List paperSettingList, int reportIndex) throws Exception {
        writeSheet(report, sheetName, book);
    }

    /** Adds a sheet with the report's cells; a report that is not a cell grid gives an empty sheet. */
    static void writeSheet(Report report, String sheetName, Workbook book) {
        String name = sheetName == null ? "Sheet" + (book.getNumberOfSheets() + 1) : WorkbookUtil.createSafeSheetName(sheetName);
        Sheet sheet = book.createSheet(name);
        if (!(report instanceof ElementCase)) {
            return;
        }
        ElementCase ec = (ElementCase) report;
        for (int c = 0; c < ec.getColumnCount(); c++) {
            sheet.setColumnWidth(c, Math.min(255 * 256, ec.getColumnWidth(c).toPixI(96) * 256 / 7));
        }
        for (Iterator it = ec.cellIterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            Row row = sheet.getRow(ce.getRow());
            if (row == null) {
                row = sheet.createRow(ce.getRow());
                row.setHeightInPoints(ec.getRowHeight(ce.getRow()).toPixF(72));
            }
            Cell cell = row.createCell(ce.getColumn());
            Object value = ce.getValue();
            if (value instanceof Number) {
                cell.setCellValue(((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                cell.setCellValue(((Boolean) value).booleanValue());
            } else if (value instanceof Date) {
                cell.setCellValue((Date) value);
            } else if (value != null) {
                cell.setCellValue(Style.valueToText(value, ce.getStyle().getFormat()));
            }
            if (ce.getColumnSpan() > 1 || ce.getRowSpan() > 1) {
                sheet.addMergedRegion(new CellRangeAddress(ce.getRow(), ce.getRow() + ce.getRowSpan() - 1,
                        ce.getColumn(), ce.getColumn() + ce.getColumnSpan() - 1));
            }
        }
    }
}
