// Stands in for the reporting platform: a computed report that is one cell grid.
package com.fr.report;

import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.stable.ReportSettings;

public interface ResultECReport extends ResultReport, ECReport, ResultElementCase {
    ReportSettings getReportSettings();

    void setReportSettings(ReportSettings settings);
}
