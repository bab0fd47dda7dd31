// Stands in for the reporting platform's report session: a session that shows result reports.
package com.fr.web.core;

import com.fr.report.ResultReport;

import java.util.Map;

public interface ReportSession {
    String getCssLinks(Map map);

    String getJsLinks(Map map);

    ShowWorkBookPolicy getPolicy();

    ResultReport getReport2Show(int index);

    int getReportCount();

    String getReportName(int index);
}
