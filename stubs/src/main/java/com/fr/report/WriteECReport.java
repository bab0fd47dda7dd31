// Stands in for the reporting platform: a cell-grid report computed for data entry.
package com.fr.report;

public interface WriteECReport extends ResultECReport {
}
