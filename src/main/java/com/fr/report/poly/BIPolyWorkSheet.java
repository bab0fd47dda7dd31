/*
 * Extends the poly work sheet for BI use: analysis execution is left to the parent, and BI
 * execution returns the result of M() on a new N built from this sheet and the parameters.
 */
package com.fr.report.poly;

import com.fr.report.AnalyReport;
import com.fr.report.BIAnalyReport;
import com.fr.report.BITemplateReport;
import com.fr.report.core.A.N;

import java.util.Map;

public class BIPolyWorkSheet extends PolyWorkSheet implements BITemplateReport {
    private static final long serialVersionUID = 6166844469638502357L;

    @Override
    public AnalyReport execute4Analysis(Map parameterMap) {
        return super.execute4Analysis(parameterMap);
    }

    @Override
    public BIAnalyReport execute4BI(Map parameterMap) {
        return new N(this, parameterMap).M();
    }
}
