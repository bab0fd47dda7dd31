// Stands in for the reporting platform: the cell grid of a page that holds exactly one cell-grid clip, or null.
package com.fr.io.core;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.page.ClippedECPage;

public class ExporterUtils {
    public static ClippedPageProvider support(ReportPageProvider page) {
        ClippedPageProvider[] clipped = page == null ? null : page.getClippedPages();
        return clipped != null && clipped.length == 1 && clipped[0] instanceof ClippedECPage ? clipped[0] : null;
    }
}
