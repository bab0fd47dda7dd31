// Stands in for the reporting platform: a report computed for analysis preview.
package com.fr.report;

public interface AnalyReport extends ResultReport {
}
