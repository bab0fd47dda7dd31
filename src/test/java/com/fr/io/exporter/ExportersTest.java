/*
 * Tests the report exporters by building BI, layer and poly-sheet result workbooks in memory,
 * exporting each one into a byte array and reading the bytes back with a reader that fits the
 * format: string splitting for CSV and text, ImageIO for images, regular expressions for RTF,
 * Apache POI for Excel and ZipInputStream for zipped parts. The static builders biReport, layer,
 * book and cellsThenChart make the input. The helpers text, excel and unzip turn an exporter's
 * output into values the asserts can check. The engine module is started once, before any test
 * runs.
 */
package com.fr.io.exporter;

import com.fr.base.page.PageSetProvider;
import com.fr.io.core.ExporterUtils;
import com.fr.main.analysis.AnalyRWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.PageSet;
import com.fr.page.ReportPage;
import com.fr.report.BIAnalyReport;
import com.fr.report.cell.CellElement;
import com.fr.report.module.EngineModule;
import com.fr.report.core.A.B.A;
import com.fr.report.core.A.B.B;
import com.fr.report.core.ReportUtils;
import com.fr.report.poly.AnalyChartBlock;
import com.fr.report.poly.AnalyECBlock;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.main.headerfooter.ReportHF;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UnitRectangle;
import com.lowagie.text.Element;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Each exporter writes a file its format's reader opens, from a BI result workbook as the BI session hands it in.
 */
class ExportersTest {
    @BeforeAll
    static void modules() {
        // Runs once for the whole class, so every test after it shares the same started engine
        // module.
        new EngineModule().start();
    }

    /** A BI report of 21 columns and 60 rows (two BI pages), one cell "rRcC" a row at column R % 21. */
    static BIAnalyReport biReport(int cols, int rows) {
        // All cells go into a single block, so any splitting into pages comes from the page
        // generator and not from the builder.
        AnalyECBlock block = new AnalyECBlock();
        for (int r = 0; r < rows; r++) {
            // A row r holds one cell, at column r % cols, so every other column of that row is
            // empty. For example, with cols 21, row 25 holds "r25c4" at column 4, and row 59 holds
            // "r59c17".
            block.addCellElement(new CellElement(r % cols, r, "r" + r + "c" + (r % cols)));
        }
        BIAnalyReport report = new BIAnalyReport();
        report.addBlock(block);
        return report;
    }

    /**
     * Takes alternating name and report arguments: index 0 is a name, index 1 its report, and so
     * on. An odd count or a wrong type fails with an array-index or cast exception rather than
     * being skipped.
     */
    static AnalyRWorkBook book(Object... namesAndReports) {
        AnalyRWorkBook book = new AnalyRWorkBook(null);
        for (int i = 0; i < namesAndReports.length; i += 2) {
            book.addReport((String) namesAndReports[i], (com.fr.report.ResultReport) namesAndReports[i + 1]);
        }
        return book;
    }

    /** A layer report of 3 columns and 100 rows of "L<row>" at column row % 3: two A4 pages. */
    static A layer(A report) {
        // Row r's cell lands at column r % 3, so row 98 puts "L98" in column 2. The CSV test below
        // reads that row as ",,L98".
        for (int r = 0; r < 100; r++) {
            report.addCellElement(new CellElement(r % 3, r, "L" + r));
        }
        return report;
    }

    /**
     * Holds the whole export in memory and decodes it as UTF-8, so tests compare the output as one
     * string.
     */
    static String text(AppExporter exporter, ResultWorkBook book) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.export(out, book);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    void csvWritesOneLinePerRowWithEveryFieldInItsColumn() throws Exception {
        // The pattern accepts both CRLF and LF line ends. Since split drops trailing empty
        // strings, a final line end does not add an extra empty line.
        String[] lines = text(new CSVExporter(), book("bi", biReport(21, 60))).split("\r?\n");
        assertEquals(60, lines.length);
        for (int r = 0; r < 60; r++) {
            // A limit of -1 keeps trailing empty fields, so row 0 ("r0c0" followed by 20 empty
            // fields) still counts 21 fields.
            String[] fields = lines[r].split(",", -1);
            assertEquals(21, fields.length, lines[r]);
            assertEquals("r" + r + "c" + (r % 21), fields[r % 21]);
        }
    }

    @Test
    void textWritesCellsTabbedByColumn() throws Exception {
        String text = text(new TextExporter(), book("bi", biReport(21, 60)));
        // The first three rows put their cells in columns 0, 1 and 2. No tabs appear before them
        // in the expected text, which means the empty columns to the left of a cell are not
        // padded.
        assertTrue(text.startsWith("r0c0\nr1c1\nr2c2\n"), text.substring(0, 20));
        assertTrue(text.trim().endsWith("r59c17"));
    }

    @Test
    void textEndsTheLastLineOfEachReport() throws Exception {
        // Two one-cell reports each end in their own newline, with nothing written between them.
        assertEquals("r0c0\nr0c0\n", text(new TextExporter(), book("a", biReport(1, 1), "b", biReport(1, 1))));
    }

    @Test
    void imagesStackAllPages() throws Exception {
        for (String suffix : new String[]{"jpg", "png"}) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new ImageExporter(suffix).export(out, book("bi", biReport(21, 60)));
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
            // The image is one page wide. Its height is two page heights, allowing 1 pixel for
            // rounding, because the 60 rows fall on two BI pages stacked vertically.
            assertEquals(794, img.getWidth());
            assertEquals(2 * 1122, img.getHeight(), 1);
        }
    }

    @Test
    void svgHoldsTheCellTexts() throws Exception {
        String svg = text(new SVGExporter(), book("bi", biReport(21, 60)));
        assertTrue(svg.contains("<svg"));
        assertTrue(svg.contains(">r0c0<") && svg.contains(">r59c17<"));
    }

    @Test
    void swfIsAFlashMovie() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SWFExporter().export(out, book("bi", biReport(21, 60)));
        // Only the first three bytes are decoded. "FWS" marks an uncompressed SWF and "CWS" a
        // zlib-compressed SWF.
        String head = new String(out.toByteArray(), 0, 3, StandardCharsets.US_ASCII);
        assertTrue(head.equals("FWS") || head.equals("CWS"), head);
    }

    @Test
    void wordWritesAnRtfTablePerPageWithExactRowHeights() throws Exception {
        String rtf = text(new WordExporter(), book("bi", biReport(21, 60)));
        assertTrue(rtf.startsWith("{\\rtf"));
        assertTrue(rtf.contains("r0c0") && rtf.contains("r59c17"));
        // In RTF, a negative \trrh value asks for an exact row height rather than a minimum
        // height.
        assertTrue(rtf.contains("\\trrh-280"), "19 px rows are 14 pt: -20 twips a point, exact");
        assertTrue(rtf.contains("\\page"));
    }

    @Test
    void wordGivesEachRowItsHeightOnBothItsDefinitions() throws Exception {
        BIAnalyReport report = biReport(1, 2);
        ((AnalyECBlock) report.getBlock(0)).setRowHeight(1, FU.valueOfPix(25, 96));
        String rtf = text(new WordExporter(), book("bi", report));
        List heights = new ArrayList();
        // Each \trowd is captured together with the \trrh that follows it, if any. A row
        // definition without a height would add a null entry and fail the comparison.
        for (Matcher m = Pattern.compile("\\\\trowd(\\\\trrh(-?\\d+))?").matcher(rtf); m.find(); ) {
            heights.add(m.group(2));
        }
        // There are two rows, each defined twice, so the list holds four entries in row order: row
        // 0 at 14 pt twice, then row 1 at 19 pt twice.
        assertEquals(Arrays.asList("-280", "-280", "-380", "-380"), heights, "a definition before and after each row's cells");
    }

    @Test
    void htmlWritesEachPreviewPageAsATable() throws Exception {
        // The page set is built directly from the workbook; the session below hands the same pages
        // to the HTML exporter.
        final PageSetProvider pages = book("bi", biReport(21, 60)).generateReportPageSet(null);
        // Only the preview page set and the web title return real values. The other overrides are
        // stubs that return null or do nothing.
        ReportSessionIDInfor session = new ReportSessionIDInfor() {
            public PageSetProvider getPrintPreviewPageSet4Traversing() {
                return pages;
            }

            public String getWebTitle() {
                return "t";
            }

            public void release() {
            }

            protected Object resolveVariable(Object name, CalculatorProvider calculator) {
                return null;
            }

            public com.fr.data.TableDataSource getTableDataSource() {
                return null;
            }

            public com.fr.main.TemplateWorkBook getWorkBookDefine() {
                return null;
            }

            public com.fr.main.FineBook getContextBook() {
                return null;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new HTMLExporter().export(out, new ReportRepositoryDeal(null, session, 96));
        String html = out.toString("UTF-8");
        // Splitting on "<table" and subtracting one counts the occurrences: one table for each of
        // the two pages.
        assertEquals(2, html.split("<table").length - 1);
        assertTrue(html.contains(">r0c0</td>") && html.contains(">r59c17</td>"));
    }

    static Workbook excel(AppExporter exporter, ResultWorkBook book) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.export(out, book);
        return WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()));
    }

    static String cell(Sheet sheet, int row, int col) {
        // Returns null when either the row or the cell is absent, so an empty position gives a
        // failed assertion rather than a NullPointerException.
        return sheet.getRow(row) == null || sheet.getRow(row).getCell(col) == null ? null : sheet.getRow(row).getCell(col).getStringCellValue();
    }

    @Test
    void pageExcelJoinsThePagesOfAReportInOneSheet() throws Exception {
        AnalyRWorkBook book = book("bi", biReport(21, 60));
        // The exporter is given the paper settings taken from the same workbook it exports.
        Workbook wb = excel(new PageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(book)), book);
        assertEquals(1, wb.getNumberOfSheets());
        Sheet sheet = wb.getSheet("bi");
        assertEquals("r0c0", cell(sheet, 0, 0));
        assertEquals("r59c17", cell(sheet, 59, 17));
        // The same value is expected at both column 17 and column 27, so the joined sheet holds
        // that cell in two places.
        assertEquals("r59c17", cell(sheet, 59, 27), "the second column page starts at column 10, beside the first");
    }

    @Test
    void pageToSheetWritesOneSheetPerPage() throws Exception {
        // Report "a" spans two BI pages and "b" (4 rows) spans one, so the output has three
        // sheets, named in order. Page3 is b's only page, and its row 3 holds "r3c0", because 3 %
        // 3 = 0.
        AnalyRWorkBook book = book("a", biReport(21, 60), "b", biReport(3, 4));
        // Both the older Excel format and the 2007 format are checked, and each exporter is given
        // null paper settings.
        for (AppExporter e : new AppExporter[]{new PageToSheetExcelExporter(null), new PageToSheetExcel2007Exporter(null)}) {
            Workbook wb = excel(e, book);
            assertEquals(Arrays.asList("Page1", "Page2", "Page3"), Arrays.asList(wb.getSheetName(0), wb.getSheetName(1), wb.getSheetName(2)));
            assertEquals("r0c0", cell(wb.getSheet("Page1"), 0, 0));
            assertEquals("r3c0", cell(wb.getSheet("Page3"), 3, 0));
        }
    }

    /**
     * Entry names are appended to the caller's list in the same order as the contents in the
     * returned list, so an index in names selects the matching byte array in files.
     */
    static List unzip(byte[] zipped, List names) throws Exception {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped));
        List files = new ArrayList();
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            names.add(e.getName());
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // The read returns -1 at the end of each entry, which ends the copy of that entry
            // before getNextEntry moves on.
            for (int n; (n = zip.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
            files.add(b.toByteArray());
        }
        return files;
    }

    // ---- branches the exports rest on

    @Test
    void layerReportsAreExportedPageByPageOrLeftOutOfPageSheets() throws Exception {
        AnalyRWorkBook book = book("layer", layer(new A()));
        String[] lines = text(new CSVExporter(), book).split("\n");
        assertEquals(100, lines.length);
        // Row 98 has its cell in column 2, so the line is padded with two empty fields in front.
        assertEquals(",,L98", lines[98]);
        // L54 is in column 0 and L55 is in column 1. The blank lines between them separate the two
        // pages, and the tab pads L55 to its column.
        assertTrue(text(new TextExporter(), book).contains("L54\n\n\n\n\tL55"), "pages are apart");

        // Only two sheets come out, which are the BI report's two pages, so the layer report is
        // left out of page-per-sheet output.
        Workbook wb = excel(new PageToSheetExcelExporter(null), book("layer", layer(new A()), "bi", biReport(21, 60)));
        assertEquals(2, wb.getNumberOfSheets());
        assertEquals("r0c0", cell(wb.getSheet("Page1"), 0, 0));
    }

    /** A sheet with a cell block on the first page and a chart block on the second. */
    static AnalyPolySheet cellsThenChart() {
        AnalyPolySheet sheet = new AnalyPolySheet();
        AnalyECBlock cells = new AnalyECBlock();
        cells.addCellElement(new CellElement(0, 0, "first"));
        sheet.addBlock(cells);
        // The chart block is placed 12 inches down. The test below expects this to push it onto a
        // second page, after the page that holds the cells.
        AnalyChartBlock chart = new AnalyChartBlock(new ChartCollection(new Chart()).createResultChartPainter());
        chart.setBounds(new UnitRectangle(UNIT.ZERO, new INCH(12), new INCH(3), new INCH(2)));
        sheet.addBlock(chart);
        return sheet;
    }

    @Test
    void exportsStopAtAPageThatIsNotACellGrid() throws Exception {
        PageSetProvider pages = cellsThenChart().generateReportPageSet(null);
        assertEquals(2, pages.size());
        // The chart page is not a cell grid, so support returns null for it. Export stops there.
        assertNull(ExporterUtils.support(pages.getPage(1)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the text of the first page is written, because the CSV export stops at the chart
        // page.
        new CSVExporter().export(out, pages);
        assertEquals("first\n", out.toString("UTF-8"));

        String rtf = text(new WordExporter(), book("s", cellsThenChart()));
        assertTrue(rtf.startsWith("{\\rtf") && rtf.contains("first"), "the pages before are written: [" + rtf + "]");
    }

    @Test
    void emptyRowsAndColumnsArePaddedAndHiddenOnesLeftOut() throws Exception {
        A report = new A();
        report.addCellElement(new CellElement(0, 0, "a"));
        report.addCellElement(new CellElement(1, 1, "b"));
        report.addCellElement(new CellElement(3, 3, "c"));
        // The cells at (0,0), (1,1) and (3,3) make a 4 by 4 grid. Row 2 has no cells but is still
        // written as three commas, and every row is padded to four fields.
        assertEquals("a,,,\n,b,,\n,,,\n,,,c\n", text(new CSVExporter(), book("r", report)));

        // A zero width for column 1 and a zero height for row 1 hide them. "b" sits at their
        // crossing, so it must not appear in the RTF.
        report.setColumnWidth(1, UNIT.ZERO);
        report.setRowHeight(1, UNIT.ZERO);
        String rtf = text(new WordExporter(), book("r", report));
        assertTrue(rtf.contains("a") && rtf.contains("{c") || rtf.contains(" c"), rtf);
        assertFalse(rtf.contains(" b}") || rtf.contains("{b}"), "a cell in a hidden row or column is left out");
    }

    @Test
    void wordPadsALeftAlignedHeaderWithNoSpaces() throws Exception {
        A report = layer(new A());
        ReportSettings rs = new ReportSettings();
        // The report is given a header height so that its pages carry a header area for the header
        // set below.
        rs.setHeaderHeight(new INCH(0.3f));
        report.setReportSettings(rs);
        PageSetProvider pages = report.generateReportPageSet(null);
        ((ReportPage) pages.getPage(0)).setHeader(new ReportHF("Title", Element.ALIGN_LEFT));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new WordExporter().export(out, pages);
        // ISO-8859-1 maps every byte to one character, so the check works on the raw RTF bytes
        // whatever they hold.
        String rtf = out.toString("ISO-8859-1");
        assertTrue(rtf.contains("{\\header"));
        // The five spaces in front of the font and size control words are the padding that must be
        // absent.
        assertFalse(rtf.contains("     \\f0\\fs18 Title"), "no padding before left-aligned text");
    }

    @Test
    void partsPastTheRowLimitGoToNewSheetsOrFiles() throws Exception {
        AnalyECBlock block = new AnalyECBlock();
        // Three rows far apart in a single column: the last row is well past the 65536 rows an
        // .xls sheet can hold.
        for (int r : new int[]{0, 35000, 69999}) {
            block.addCellElement(new CellElement(0, r, "v" + r));
        }
        BIAnalyReport report = new BIAnalyReport();
        report.addBlock(block);
        Workbook wb = excel(new PageExcelExporter(null), book("big", report));
        // The BI report's overflow goes into extra sheets, named with _2 and _3 suffixes.
        assertEquals(Arrays.asList("big", "big_2", "big_3"), Arrays.asList(wb.getSheetName(0), wb.getSheetName(1), wb.getSheetName(2)));
        for (int i = 0; i < 3; i++) {
            assertTrue(wb.getSheetAt(i).getLastRowNum() < 65536);
        }
        assertEquals("v0", cell(wb.getSheet("big"), 0, 0));
        // The last value is expected at row 8999 of the third sheet, so each sheet's rows are
        // renumbered from 0.
        assertEquals("v69999", cell(wb.getSheet("big_3"), 8999, 0));

        // A layer report with the same overflow is written as a zip of separate .xls files rather
        // than as extra sheets.
        B layer = new B();
        for (int r : new int[]{0, 69999}) {
            layer.addCellElement(new CellElement(0, r, "v" + r));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PageExcelExporter(null).export(out, book("layer", layer));
        List names = new ArrayList();
        List files = unzip(out.toByteArray(), names);
        // The names are compared as sets, so the order of the zip entries does not matter.
        assertEquals(new HashSet(Arrays.asList("layer_1.xls", "layer_2.xls")), new HashSet(names));
        // The entry is found by name, because unzip keeps the names and contents in the same
        // order.
        Sheet last = WorkbookFactory.create(new ByteArrayInputStream((byte[]) files.get(names.indexOf("layer_2.xls")))).getSheetAt(0);
        assertEquals("v69999", cell(last, last.getLastRowNum(), 0));
    }
}
