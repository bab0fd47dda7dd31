// Stands in for the reporting platform: a list of pages numbered 1..n, and the cutting of a cell grid into pages that fit the paper.
package com.fr.page;

import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.page.stable.PaperSetting;
import com.fr.report.ResultReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

public class PageSet implements PageSetProvider {
    protected List pages;

    public PageSet(List pages) {
        this.pages = pages;
        for (int i = 0; i < pages.size(); i++) {
            ReportPageProvider p = (ReportPageProvider) pages.get(i);
            p.setCurrentPageNumber(i + 1);
            p.setTotalPages(pages.size());
        }
    }

    public List getPages() {
        return pages;
    }

    public int size() {
        return pages.size();
    }

    public ReportPageProvider getPage(int index) {
        return index < pages.size() ? (ReportPageProvider) pages.get(index) : null;
    }

    public PageSetProvider traverse4Export() {
        return this;
    }

    public void release() {
    }

    public boolean isPageCached() {
        return true;
    }

    /**
     * Cuts the grid into bands of whole columns that fit the printable width and whole rows that fit the
     * printable height (at least one each); with page order 0 the pages run down first, else across first.
     */
    public static PageSet paginate(ResultReport report, ResultElementCase ec, PaperSettingProvider paper) {
        ReportSettings rs;
        try {
            rs = (ReportSettings) ReportUtils.getReportSettings(report).clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        if (paper == null) {
            paper = rs.getPaperSetting() == null ? new PaperSetting() : rs.getPaperSetting();
        }
        rs.setPaperSetting(paper);
        UNIT width = paper.getPaperWidth().subtract(paper.getMarginLeft()).subtract(paper.getMarginRight());
        UNIT height = paper.getPaperHeight().subtract(paper.getMarginTop()).subtract(paper.getMarginBottom());
        List cols = bands(ec.getColumnWidthList_DEC(), ec.getColumnCount(), width);
        List rows = bands(ec.getRowHeightList_DEC(), ec.getRowCount(), height);
        List pages = new ArrayList();
        int outer = rs.getPageOrder() == 0 ? cols.size() : rows.size();
        int inner = rs.getPageOrder() == 0 ? rows.size() : cols.size();
        for (int i = 0; i < outer; i++) {
            for (int j = 0; j < inner; j++) {
                int x = rs.getPageOrder() == 0 ? i : j;
                int y = rs.getPageOrder() == 0 ? j : i;
                ReportPage page = new ReportPage(report, 1, x, y, rs);
                page.addClippedPage(new ClippedECPage(report, ec, 1, paper, new FT[]{(FT) rows.get(y)}, new FT[]{(FT) cols.get(x)}, x, y));
                pages.add(page);
            }
        }
        return new PageSet(pages);
    }

    private static List bands(com.fr.base.DynamicUnitList sizes, int count, UNIT limit) {
        List bands = new ArrayList();
        int from = 0;
        long sum = 0;
        for (int i = 0; i < count; i++) {
            long s = sizes.get(i).toFU();
            if (i > from && sum + s > limit.toFU()) {
                bands.add(new FT(from, i));
                from = i;
                sum = 0;
            }
            sum += s;
        }
        if (count > from || bands.isEmpty()) {
            bands.add(new FT(from, count));
        }
        return bands;
    }
}
