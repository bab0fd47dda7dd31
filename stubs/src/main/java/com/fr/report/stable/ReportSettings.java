// Stands in for the reporting platform: a report's page settings (paper, page order, background, header and footer heights).
package com.fr.report.stable;

import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.general.Background;
import com.fr.page.stable.PaperSetting;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;

public class ReportSettings implements ReportSettingsProvider, Serializable {
    private PaperSettingProvider paperSetting = new PaperSetting();
    private int pageOrder = 0;
    private Background background;
    private UNIT headerHeight = UNIT.ZERO;
    private UNIT footerHeight = UNIT.ZERO;

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    public void setPaperSetting(PaperSettingProvider paperSetting) {
        this.paperSetting = paperSetting;
    }

    /** 0: pages run down first; 1: across first. */
    public int getPageOrder() {
        return pageOrder;
    }

    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public Background getBackground() {
        return background;
    }

    public UNIT getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(UNIT headerHeight) {
        this.headerHeight = headerHeight;
    }

    public UNIT getFooterHeight() {
        return footerHeight;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
