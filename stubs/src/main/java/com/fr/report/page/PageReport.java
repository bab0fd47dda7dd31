// Stands in for the reporting platform: a report computed for paged preview.
package com.fr.report.page;

import com.fr.report.ResultReport;

public interface PageReport extends ResultReport {
}
