// Stands in for the reporting platform: a workbook of named reports.
package com.fr.main;

import com.fr.report.Report;

public interface FineBook {
    int getReportCount();

    String getReportName(int index);

    Report getReport(int index);
}
