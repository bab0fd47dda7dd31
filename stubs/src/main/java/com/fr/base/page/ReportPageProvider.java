// Stands in for the reporting platform: one printed page: paper, margins, numbering, header/footer and the clipped block pages on it.
package com.fr.base.page;

import com.fr.stable.unit.UNIT;

public interface ReportPageProvider {
    UNIT getPaperWidth();

    UNIT getPaperHeight();

    UNIT getMarginLeft();

    UNIT getMarginRight();

    UNIT getMarginTop();

    UNIT getMarginBottom();

    int getCurrentPageNumber();

    void setCurrentPageNumber(int number);

    int getTotalPages();

    void setTotalPages(int total);

    int getFirstPage();

    ReportSettingsProvider getReportSettings();

    ReportHFProvider getHeader();

    ReportHFProvider getFooter();

    void addClippedPage(ClippedPageProvider page);

    ClippedPageProvider[] getClippedPages();
}
