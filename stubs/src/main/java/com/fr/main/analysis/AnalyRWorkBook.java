// Stands in for the reporting platform: the result workbook of an analysis preview, computed with the given parameters.
package com.fr.main.analysis;

import com.fr.main.page.PageRWorkBook;

import java.util.Map;

public class AnalyRWorkBook extends PageRWorkBook {
    private final Map parameterMap;

    public AnalyRWorkBook(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    public Map getParameterMap() {
        return parameterMap;
    }
}
