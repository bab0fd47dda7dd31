// Stands in for the reporting platform: computes a poly sheet: each template block's executor gives a result block of a new sheet.
package com.fr.report.core.A.A;

import com.fr.report.AnalyReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.page.PageReport;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.poly.PolyWorkSheet;

import java.io.Serializable;
import java.util.Map;

public class A implements Serializable {
    protected final PolyWorkSheet sheet;
    protected final Map parameterMap;

    public A(PolyWorkSheet sheet, Map parameterMap) {
        this.sheet = sheet;
        this.parameterMap = parameterMap;
    }

    /** Computed for paged preview. */
    public PageReport J() {
        return (PageReport) run(new PageSheet());
    }

    /** Computed for analysis preview. */
    public AnalyReport K() {
        return run(new AnalyPolySheet());
    }

    protected AnalyPolySheet run(AnalyPolySheet result) {
        long time = System.currentTimeMillis();
        for (int i = 0; i < sheet.getBlockCount(); i++) {
            ResultBlock block = sheet.getBlock(i).createExecuter(sheet, parameterMap, this).execute4Poly(i, time);
            if (block != null) {
                result.addBlock(block);
            }
        }
        return result;
    }

    static class PageSheet extends AnalyPolySheet implements PageReport {
    }
}
