// Stands in for the reporting platform: a report that wraps another one.
package com.fr.report.core;

import com.fr.report.Report;

public interface PackedReport {
    Report getPackee();
}
