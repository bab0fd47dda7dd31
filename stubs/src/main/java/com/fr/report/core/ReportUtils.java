// Stands in for the reporting platform: a report's page settings (its own or the defaults) and each report's paper setting.
package com.fr.report.core;

import com.fr.base.page.ReportSettingsProvider;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;
import com.fr.report.stable.ReportSettings;

import java.util.ArrayList;
import java.util.List;

public class ReportUtils {
    public static ReportSettingsProvider getReportSettings(Object report) {
        ReportSettingsProvider rs = report instanceof ResultReport ? ((ResultReport) report).getReportSettings() : null;
        return rs == null ? new ReportSettings() : rs;
    }

    public static List getPaperSettingListFromWorkBook(ResultWorkBook book) {
        List list = new ArrayList();
        for (int i = 0; i < book.getReportCount(); i++) {
            list.add(getReportSettings(book.getReport(i)).getPaperSetting());
        }
        return list;
    }
}
