// Stands in for the reporting platform: a cell-grid report computed for a form.
package com.fr.report.form;

import com.fr.report.ResultECReport;

public interface FormECReport extends ResultECReport {
}
