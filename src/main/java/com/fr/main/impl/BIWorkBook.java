package com.fr.main.impl;

import com.fr.main.bianalysis.BIAnalyResultWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.BITemplateReport;

import java.util.Map;

/**
 * A workbook of BI reports (a widget's sheet): each is computed into a BI analysis report.
 */
public class BIWorkBook extends WorkBook {
    private static final long serialVersionUID = -4880347212770580187L;

    public ResultWorkBook execute4BI(Map parameterMap) {
        BIAnalyResultWorkBook book = new BIAnalyResultWorkBook(parameterMap);
        for (int i = 0; i < getReportCount(); i++) {
            book.addReport(getReportName(i), ((BITemplateReport) getReport(i)).execute4BI(parameterMap));
        }
        return book;
    }
}
