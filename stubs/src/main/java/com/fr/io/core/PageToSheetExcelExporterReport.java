// Stands in for the reporting platform: the cell grid of one page (empty for a page that is not a cell grid).
package com.fr.io.core;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.ReportPageProvider;

public class PageToSheetExcelExporterReport extends ExporterReport {
    public PageToSheetExcelExporterReport(ReportPageProvider page) {
        ClippedPageProvider clipped = ExporterUtils.support(page);
        if (clipped != null) {
            addPage(clipped, 0, 0);
        }
    }
}
