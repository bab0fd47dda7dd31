// Stands in for the reporting platform: one page of a report with its settings, numbering and clipped block pages.
package com.fr.page;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportHFProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.page.stable.PaperSetting;
import com.fr.report.ResultReport;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

public class ReportPage implements ReportPageProvider {
    private final ResultReport report;
    private final ReportSettingsProvider settings;
    private final int x;
    private final int y;
    private int currentPageNumber;
    private int totalPages = 1;
    private ReportHFProvider header;
    private ReportHFProvider footer;
    private final List clippedPages = new ArrayList();

    public ReportPage(ResultReport report, int currentPageNumber, int x, int y, ReportSettingsProvider settings) {
        this.report = report;
        this.currentPageNumber = currentPageNumber;
        this.x = x;
        this.y = y;
        this.settings = settings;
    }

    private PaperSettingProvider paper() {
        PaperSettingProvider p = settings == null ? null : settings.getPaperSetting();
        return p == null ? new PaperSetting() : p;
    }

    public ResultReport getReport() {
        return report;
    }

    public UNIT getPaperWidth() {
        return paper().getPaperWidth();
    }

    public UNIT getPaperHeight() {
        return paper().getPaperHeight();
    }

    public UNIT getMarginLeft() {
        return paper().getMarginLeft();
    }

    public UNIT getMarginRight() {
        return paper().getMarginRight();
    }

    public UNIT getMarginTop() {
        return paper().getMarginTop();
    }

    public UNIT getMarginBottom() {
        return paper().getMarginBottom();
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int number) {
        this.currentPageNumber = number;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int total) {
        this.totalPages = total;
    }

    public int getFirstPage() {
        return 1;
    }

    public ReportSettingsProvider getReportSettings() {
        return settings;
    }

    public ReportHFProvider getHeader() {
        return header;
    }

    public void setHeader(ReportHFProvider header) {
        this.header = header;
    }

    public ReportHFProvider getFooter() {
        return footer;
    }

    public void setFooter(ReportHFProvider footer) {
        this.footer = footer;
    }

    public void addClippedPage(ClippedPageProvider page) {
        clippedPages.add(page);
    }

    public ClippedPageProvider[] getClippedPages() {
        return (ClippedPageProvider[]) clippedPages.toArray(new ClippedPageProvider[clippedPages.size()]);
    }

    public int[] getXY() {
        return new int[]{x, y};
    }
}
