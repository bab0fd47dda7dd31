/*
 * Holds the computed BI reports of a BI workbook. BIWorkBook.execute4BI creates it with the
 * caller's parameter map and adds one computed report for each template sheet.
 */
package com.fr.main.bianalysis;

import com.fr.main.analysis.AnalyRWorkBook;
import com.fr.report.BIAnalyReport;

import java.util.Map;

/**
 * The computed BI reports of a BI workbook.
 */
public class BIAnalyResultWorkBook extends AnalyRWorkBook {
    private static final long serialVersionUID = 7310949526655391290L;

    public BIAnalyResultWorkBook(Map parameterMap) {
        super(parameterMap);
    }

    public BIAnalyReport getBIAnalyReport(int index) {
        // The cast throws ClassCastException if the report at that index is not a BIAnalyReport.
        return (BIAnalyReport) getReport(index);
    }
}
