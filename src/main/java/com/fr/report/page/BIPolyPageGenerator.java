/*
 * Splits a BIAnalyReport into a grid of overlapping clipped pages. chunkSize picks a block of at
 * most 10 columns by 50 rows, then widens it along the longer side toward 500 cells. generatePages
 * turns the block into a colPageCount by rowPageCount array, building each entry as a ReportPage
 * with its own cloned settings and one ClippedECPage for its row and column range. Pages are built
 * lazily on the first getReportPages call and cached, so getPageCount reports 0 until then.
 */
package com.fr.report.page;

import com.fr.base.FRContext;
import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.page.stable.PaperSetting;
import com.fr.report.BIAnalyReport;
import com.fr.report.ResultReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.FT;
import com.fr.stable.bridge.StableFactory;

import java.util.HashMap;
import java.util.logging.Level;

public class BIPolyPageGenerator {

    private BIAnalyReport br = null;

    private ReportPageProvider reportPages[][] = null;

    private static final int ALLCELLS = 500;

    private static final int COL = 10;

    private static final int ROW = 50;

    public BIPolyPageGenerator(BIAnalyReport br) {
        this.br = br;
    }

    /**
     * The first call builds the pages; a CloneNotSupportedException is only logged, and the field
     * is returned as it stands.
     */
    public ReportPageProvider[][] getReportPages() {
        if (reportPages == null) {
            try {
                generatePages();
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return reportPages;
    }

    private int[] chunkSize() {

        // Example: with 5 columns and 300 rows, col is 5 and row is 50.
        int col = br.getColumnCount() > COL ? COL : br.getColumnCount();

        int row = br.getRowCount() > ROW ? ROW : br.getRowCount();

        // 列少 行多
        if (br.getColumnCount() < br.getRowCount()) {

            // With fewer columns than rows, row grows to fill about 500 cells: max(50, 500/5)
            // gives 100, so the chunk is {5, 100}.
            row = Math.max(row, ALLCELLS / col);

        } else {

            // This branch also handles equal counts, widening col instead.
            col = Math.max(col, ALLCELLS / row);

        }

        return new int[] { col, row };

    }

    /**
     * The array is rectangular, so width times the first column's length gives the total.
     */
    public int getPageCount() {

        return reportPages == null ? 0 : reportPages.length
            * reportPages[0].length;
    }

    private void generatePages() throws CloneNotSupportedException {

        ReportSettingsProvider rsp = ReportUtils
            .getReportSettings(br);

        int[] chunkSize = chunkSize();

        int colChunkCount = (int) Math.ceil(br.getColumnCount()
            / (double) chunkSize[0]);

        int rowChunkCount = (int) Math.ceil(br.getRowCount()
            / (double) chunkSize[1]);

        // Continuing {5, 100} over 300 rows: there are 1 column chunk and 3 row chunks,
        // lastPageColWidth is 5 and lastPageRowCount is 300 - 200 = 100.
        int lastPageColWidth = br.getColumnCount() - (colChunkCount - 1)
            * chunkSize[0];

        int lastPageRowCount = br.getRowCount() - (rowChunkCount - 1)
            * chunkSize[1];

        // A single column chunk still yields one page column rather than zero.
        int colPageCount = colChunkCount - 1 > 0 ? colChunkCount - 1 : 1;

        // From here on, rowChunkCount is the page count, so the last-page test below uses the
        // reduced value. With 4 row chunks, pages j=0..2 get row bounds 0-100, 50-150 and 100-200.
        rowChunkCount = rowChunkCount - 1 > 0 ? rowChunkCount - 1 : 1;

        reportPages = new ReportPageProvider[colPageCount][rowChunkCount];

        for (int k = 0; k < colPageCount; k++) {

            for (int j = 0; j < rowChunkCount; j++) {

                // Each page gets its own settings clone with a new PaperSetting, and that same
                // PaperSetting goes into its clipped page.
                ReportSettings rs = (ReportSettings) rsp.clone();

                PaperSetting ps = new PaperSetting();

                rs.setPaperSetting(ps);

                // The keys match argument positions in the array below (0 is br, 4 is rs), each
                // paired with a class.
                HashMap classMap = new HashMap();

                classMap.put("0", ResultReport.class);

                classMap.put("4", ReportSettingsProvider.class);

                ReportPageProvider reportPage = (ReportPageProvider) StableFactory
                    .createNewObject("ReportPage", new Object[] { br,
                        new Integer(1), new Integer(k), new Integer(j), rs },
                        classMap);

                classMap = new HashMap();

                classMap.put("0", ResultReport.class);

                classMap.put("1", ResultElementCase.class);

                classMap.put("3", PaperSettingProvider.class);

                // For {5, 100}: page j=0 spans rows 0 to 200. The last page, j=1, has
                // lastPageRowCount 100 unequal to 300, so it spans 100 to 300. Column page 0 spans
                // 0 to 5, because lastPageColWidth equals the column count.
                ClippedPageProvider cpp = (ClippedPageProvider) StableFactory
                    .createNewObject(
                        "ClippedECPage",
                        new Object[] {
                            br,
                            (ResultElementCase) br.getBlock(0),
                            new Integer(1),
                            ps,
                            new FT[] { new FT(chunkSize[1] * j,
                                (j == rowChunkCount - 1 ? (lastPageRowCount == br
                                    .getRowCount() ? lastPageRowCount
                                    : chunkSize[1] * (j + 1) + lastPageRowCount)
                                    : chunkSize[1] * (j + 2))) },
                            new FT[] { new FT(chunkSize[0] * k,
                                (k == colPageCount - 1 ? (lastPageColWidth == br
                                    .getColumnCount() ? lastPageColWidth
                                    : chunkSize[0] * (k + 1) + lastPageColWidth)
                                    : chunkSize[0] * (k + 2))) },
                            new Integer(k), new Integer(j) }, classMap);

                // Each ReportPage holds exactly one clipped page.
                reportPage.addClippedPage(cpp);

                reportPages[k][j] = reportPage;

            }
        }

    }

}
