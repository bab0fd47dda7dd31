// Stands in for the reporting platform: a result workbook to which computed reports are added by name.
package com.fr.main.page;

import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;

public interface PageWorkBook extends ResultWorkBook {
    void addReport(String name, ResultReport report);
}
