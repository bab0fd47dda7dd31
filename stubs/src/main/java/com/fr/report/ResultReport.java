// Stands in for the reporting platform: a computed report that can be cut into pages.
package com.fr.report;

import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportSettingsProvider;

import java.util.Iterator;

public interface ResultReport extends Report {
    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);

    /** The report's cell grids. */
    Iterator iteratorOfElementCase();

    ReportSettingsProvider getReportSettings();
}
