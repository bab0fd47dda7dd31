// Stands in for the reporting platform: a result workbook kept as a list of named computed reports.
package com.fr.main.page;

import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.page.PageSet;
import com.fr.report.ResultReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageRWorkBook implements PageWorkBook, Serializable {
    private final List names = new ArrayList();
    private final List reports = new ArrayList();
    private Object reportExportAttr;

    public void addReport(String name, ResultReport report) {
        names.add(name);
        reports.add(report);
    }

    public int getReportCount() {
        return reports.size();
    }

    public String getReportName(int index) {
        return (String) names.get(index);
    }

    public ResultReport getReport(int index) {
        return (ResultReport) reports.get(index);
    }

    public ResultReport getResultReport(int index) {
        return getReport(index);
    }

    public Object getReportExportAttr() {
        return reportExportAttr;
    }

    public PageSetProvider generateReportPageSet(List paperSettings) {
        List pages = new ArrayList();
        for (int i = 0; i < reports.size(); i++) {
            PaperSettingProvider paper = paperSettings == null ? null : (PaperSettingProvider) paperSettings.get(i);
            PageSetProvider ps = getReport(i).generateReportPageSet(paper);
            for (int p = 0; p < ps.size(); p++) {
                pages.add(ps.getPage(p));
            }
        }
        return new PageSet(pages);
    }

    public void removeReport(int index) {
        names.remove(index);
        reports.remove(index);
    }

    public void clearAllTableData() {
    }
}
