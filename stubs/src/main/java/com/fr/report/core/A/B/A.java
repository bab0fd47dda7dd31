// Stands in for the reporting platform: a layer report: a computed cell grid that is exported page by page.
package com.fr.report.core.A.B;

import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.page.PageSet;
import com.fr.report.ResultECReport;
import com.fr.report.elementcase.AbstractResultElementCase;
import com.fr.report.stable.ReportSettings;

import java.util.Collections;
import java.util.Iterator;

public class A extends AbstractResultElementCase implements ResultECReport {
    private ReportSettings reportSettings;

    public ReportSettings getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettings reportSettings) {
        this.reportSettings = reportSettings;
    }

    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        return PageSet.paginate(this, this, paperSetting);
    }

    public Iterator iteratorOfElementCase() {
        return Collections.singletonList(this).iterator();
    }
}
