// Stands in for the reporting platform: the pages of one sheet band (page columns xRange, page rows yRange, both 1-based) joined into one grid.
package com.fr.io.core;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.report.ECReport;
import com.fr.stable.FT;

public class PageExcelExporterReport extends ExporterReport {
    public PageExcelExporterReport(ECReport report, PageSetProvider pages, FT xRange, FT yRange, FT pageOffset, int[] xy, int pageOrder) {
        int columnOffset = 0;
        for (int x = xRange.from - 1; x < xRange.to - 1; x++) {
            int rowOffset = 0;
            int width = 0;
            for (int y = yRange.from - 1; y < yRange.to - 1; y++) {
                int index = pageOrder == 0 ? x * xy[1] + y : y * xy[0] + x;
                ClippedPageProvider page = ExporterUtils.support(pages.getPage(index));
                if (page == null) {
                    continue;
                }
                addPage(page, rowOffset, columnOffset);
                rowOffset += page.getRowCount();
                width = page.getColumnCount();
            }
            columnOffset += width;
        }
    }
}
