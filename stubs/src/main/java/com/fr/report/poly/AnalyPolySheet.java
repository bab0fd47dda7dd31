// Stands in for the reporting platform: a computed poly sheet for analysis: its result blocks, and their cutting into printable pages.
package com.fr.report.poly;

import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.page.PageSet;
import com.fr.page.ReportPage;
import com.fr.page.stable.PaperSetting;
import com.fr.report.AnalyReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UnitRectangle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnalyPolySheet implements AnalyReport, Serializable {
    private final List blocks = new ArrayList();
    private ReportSettings reportSettings;

    public void addBlock(ResultBlock block) {
        blocks.add(block);
        block.setReport(this);
    }

    public int getBlockCount() {
        return blocks.size();
    }

    public ResultBlock getBlock(int index) {
        return (ResultBlock) blocks.get(index);
    }

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettings reportSettings) {
        this.reportSettings = reportSettings;
    }

    public Iterator iteratorOfElementCase() {
        List cases = new ArrayList();
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i) instanceof ElementCase) {
                cases.add(blocks.get(i));
            }
        }
        return cases.iterator();
    }

    /**
     * Cuts the sheet into printable-size rectangles (down first with page order 0, else across first) and
     * puts on each page the clipped part of every block its rectangle meets.
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paper) {
        ReportSettings rs;
        try {
            rs = reportSettings == null ? new ReportSettings() : (ReportSettings) reportSettings.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        rs.setPaperSetting(paper == null ? new PaperSetting() : paper);
        paper = rs.getPaperSetting();
        long w = paper.getPaperWidth().subtract(paper.getMarginLeft()).subtract(paper.getMarginRight()).toFU();
        long h = paper.getPaperHeight().subtract(paper.getMarginTop()).subtract(paper.getMarginBottom()).toFU();
        long maxX = 0, maxY = 0;
        for (int i = 0; i < blocks.size(); i++) {
            UnitRectangle b = extent(getBlock(i));
            maxX = Math.max(maxX, b.x.add(b.width).toFU());
            maxY = Math.max(maxY, b.y.add(b.height).toFU());
        }
        int cols = (int) Math.max(1, (maxX + w - 1) / w);
        int rows = (int) Math.max(1, (maxY + h - 1) / h);
        List pages = new ArrayList();
        for (int i = 0; i < cols * rows; i++) {
            int x = rs.getPageOrder() == 0 ? i / rows : i % cols;
            int y = rs.getPageOrder() == 0 ? i % rows : i / cols;
            ReportPage page = new ReportPage(this, i + 1, x, y, rs);
            for (int k = 0; k < blocks.size(); k++) {
                UnitRectangle b = extent(getBlock(k));
                long left = Math.max(x * w, b.x.toFU()), top = Math.max(y * h, b.y.toFU());
                long right = Math.min((x + 1) * w, b.x.add(b.width).toFU()), bottom = Math.min((y + 1) * h, b.y.add(b.height).toFU());
                if (right > left && bottom > top && getBlock(k) instanceof ClippedPolyPage) {
                    UnitRectangle intersect = new UnitRectangle(FU.getInstance(left), FU.getInstance(top), FU.getInstance(right - left), FU.getInstance(bottom - top));
                    page.addClippedPage(((ClippedPolyPage) getBlock(k)).createInnerClippedPage(this, intersect, rs,
                            FU.getInstance(left - x * w), FU.getInstance(top - y * h), i + 1, cols * rows));
                }
            }
            pages.add(page);
        }
        return new PageSet(pages);
    }

    private static UnitRectangle extent(ResultBlock block) {
        UnitRectangle b = block.getBounds();
        return new UnitRectangle(b.x, b.y, block.getEffectiveWidth(), block.getEffectiveHeight());
    }
}
