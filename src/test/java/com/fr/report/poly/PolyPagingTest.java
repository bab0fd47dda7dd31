/*
 * Checks how result blocks are cut onto pages. A BI report is split by BIPolyPageGenerator into a
 * grid of pages. A poly sheet clips a positioned cell block across several pages and puts a chart
 * block on its own page. Each cell page is read through ExporterUtils.support, and the test
 * collects the cell values it holds, so that coverage can be checked by set size.
 */
package com.fr.report.poly;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.io.core.ExporterUtils;
import com.fr.io.exporter.ImageExporter;
import com.fr.main.analysis.AnalyRWorkBook;
import com.fr.page.ClippedChartPage;
import com.fr.report.BIAnalyReport;
import com.fr.report.cell.CellElement;
import com.fr.report.module.EngineModule;
import com.fr.report.page.BIPolyPageGenerator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Result blocks cut onto pages: the BI page grid and the poly sheet's block clipping.
 */
class PolyPagingTest {
    @BeforeAll
    static void modules() {
        new EngineModule().start();
    }

    /**
     * Fills every third column only, so a 25-column block has cells at columns 0, 3, …, 24, which
     * is 9 cells a row. Each value "c:r" is unique.
     */
    static AnalyECBlock block(int cols, int rows) {
        AnalyECBlock block = new AnalyECBlock();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c += 3) {
                block.addCellElement(new CellElement(c, r, c + ":" + r));
            }
        }
        return block;
    }

    /**
     * Adds into the caller's set, so values seen on more than one page are counted once.
     */
    static Set values(ClippedPageProvider page, Set into) {
        for (Iterator it = page.cellIterator(); it.hasNext(); ) {
            into.add(((CellElement) it.next()).getValue());
        }
        return into;
    }

    @Test
    void biPageGridCoversEveryCellAndNoPageGoesPastTheLastColumnOrRow() {
        BIAnalyReport report = new BIAnalyReport();
        report.addBlock(block(25, 200));
        ReportPageProvider[][] pages = new BIPolyPageGenerator(report).getReportPages();
        // The first index k is read as the column page and the second index j as the row page: 2
        // column pages, each holding 3 row pages.
        assertEquals(2, pages.length);
        assertEquals(3, pages[0].length);
        Set seen = new HashSet();
        int lastColumn = 0, lastRow = 0;
        for (int k = 0; k < pages.length; k++) {
            for (int j = 0; j < pages[k].length; j++) {
                ClippedPageProvider page = ExporterUtils.support(pages[k][j]);
                // Column pages are taken to start at 10 × k and row pages at 50 × j. The largest
                // end must equal the last column (25) and the last row (200), no more.
                lastColumn = Math.max(lastColumn, 10 * k + page.getColumnCount());
                lastRow = Math.max(lastRow, 50 * j + page.getRowCount());
                values(page, seen);
            }
        }
        assertEquals(25, lastColumn);
        assertEquals(200, lastRow);
        // 9 cells a row × 200 rows = 1800 distinct values, which shows no cell is lost.
        assertEquals(9 * 200, seen.size());
    }

    @Test
    void cellBlockIsClippedOntoEveryPageItMeets() {
        AnalyPolySheet sheet = new AnalyPolySheet();
        AnalyECBlock block = block(20, 120);
        // The block starts 0.5 inch from the left and is 15 inches wide and 24 inches tall, so it
        // spreads over several pages both across and down.
        block.setBounds(new UnitRectangle(new INCH(0.5f), UNIT.ZERO, new INCH(15), new INCH(24)));
        sheet.addBlock(block);
        PageSetProvider pages = sheet.generateReportPageSet(null);
        assertEquals(9, pages.size());
        // The columns on each page must fit in 8.27 inches less 1.5 inches.
        long printableWidth = new INCH(8.27f - 1.5f).toFU();
        Set seen = new HashSet();
        for (int i = 0; i < pages.size(); i++) {
            ClippedPageProvider page = ExporterUtils.support(pages.getPage(i));
            long width = 0;
            for (int c = 0; c < page.getColumnCount(); c++) {
                width += page.getColumnWidth(c).toFU();
            }
            assertTrue(width <= printableWidth, "page " + i + " is " + width + " FU wide");
            values(page, seen);
        }
        // Columns 0, 3, …, 18 give 7 cells a row, times 120 rows, which is 840 values.
        assertEquals(7 * 120, seen.size());
    }

    @Test
    void chartBlockRunsAndIsPaintedOnItsPage() throws Exception {
        PolyChartBlock template = new PolyChartBlock(new ChartCollection(new Chart()));
        template.setBlockName("chart1");
        // Each side of the bounds is given in pixels at 96 dpi, so x and y are each one inch.
        template.setBounds(new UnitRectangle(FU.valueOfPix(96, 96), FU.valueOfPix(96, 96), FU.valueOfPix(300, 96), FU.valueOfPix(200, 96)));
        // The executer is created with null arguments and run at position 0. The result must carry
        // over the template's name and bounds and have a chart painter.
        AnalyChartBlock result = (AnalyChartBlock) template.createExecuter(null, null, null).execute4Poly(0, 0L);
        assertEquals("chart1", result.getBlockName());
        assertEquals(template.getBounds(), result.getBounds());
        assertNotNull(result.getChartPainter());

        AnalyPolySheet sheet = new AnalyPolySheet();
        sheet.addBlock(result);
        PageSetProvider pages = sheet.generateReportPageSet(null);
        assertEquals(1, pages.size());
        assertTrue(pages.getPage(0).getClippedPages()[0] instanceof ClippedChartPage);
        assertNull(ExporterUtils.support(pages.getPage(0)), "a chart page is not a cell grid");

        AnalyRWorkBook book = new AnalyRWorkBook(null);
        book.addReport("s", sheet);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ImageExporter("png").export(out, book);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        // The page's left and top offsets of 0.75 and 0.39 inches, converted to pixels, are added
        // to the block's 96-pixel x and y to give its top-left corner in the image.
        int left = new INCH(0.75f).toPixI(96) + 96, top = new INCH(0.39f).toPixI(96) + 96;
        // 0xffffffff is opaque white. Fifty pixels below the top edge, the block's left edge must
        // be painted, while 20 pixels to its left must stay white.
        assertNotEquals(0xffffffff, img.getRGB(left, top + 50), "the chart frame is drawn at the block's left edge");
        assertEquals(0xffffffff, img.getRGB(left - 20, top + 50));
    }
}
