// Stands in for the reporting platform: a cell-grid report computed for analysis preview.
package com.fr.report;

public interface AnalyECReport extends AnalyReport, ResultECReport {
}
