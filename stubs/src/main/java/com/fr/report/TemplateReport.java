// Stands in for the reporting platform: a report template, computed into result reports for each kind of preview.
package com.fr.report;

import com.fr.report.form.FormECReport;
import com.fr.report.page.PageReport;

import java.util.Map;

public interface TemplateReport extends Report {
    PageReport execute(Map parameterMap);

    AnalyReport execute4Analysis(Map parameterMap);

    AnalyECReport execute4Edit(Map parameterMap);

    WriteECReport execute4Write(Map parameterMap);

    FormECReport execute4Form(Map parameterMap);
}
