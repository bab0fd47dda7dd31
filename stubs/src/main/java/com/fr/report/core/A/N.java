// Stands in for the reporting platform: computes a BI poly sheet into a BI analysis report.
package com.fr.report.core.A;

import com.fr.report.BIAnalyReport;
import com.fr.report.poly.PolyWorkSheet;

import java.util.Map;

public class N extends com.fr.report.core.A.A.A {
    public N(PolyWorkSheet sheet, Map parameterMap) {
        super(sheet, parameterMap);
    }

    public BIAnalyReport M() {
        return (BIAnalyReport) run(new BIAnalyReport());
    }
}
