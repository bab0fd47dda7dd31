// Stands in for the reporting platform: a workbook of named report templates; analysis preview computes each one.
package com.fr.main.impl;

import com.fr.main.TemplateWorkBook;
import com.fr.main.analysis.AnalyRWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.TemplateReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkBook implements TemplateWorkBook, Serializable, Cloneable {
    private final List names = new ArrayList();
    private final List reports = new ArrayList();

    public void addReport(String name, TemplateReport report) {
        names.add(name);
        reports.add(report);
    }

    public int getReportCount() {
        return reports.size();
    }

    public String getReportName(int index) {
        return (String) names.get(index);
    }

    public TemplateReport getReport(int index) {
        return (TemplateReport) reports.get(index);
    }

    public ResultWorkBook execute4Analysis(Map parameterMap) {
        AnalyRWorkBook book = new AnalyRWorkBook(parameterMap);
        for (int i = 0; i < reports.size(); i++) {
            book.addReport(getReportName(i), getReport(i).execute4Analysis(parameterMap));
        }
        return book;
    }
}
