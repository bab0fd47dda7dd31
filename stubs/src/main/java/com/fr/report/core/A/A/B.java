// Stands in for the reporting platform: the executor of a chart block: its result is an analysis chart block painting the template's charts.
package com.fr.report.core.A.A;

import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.report.TemplateReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.A.C.I;
import com.fr.report.poly.AnalyChartBlock;
import com.fr.report.poly.PolyChartBlock;

import java.util.Map;

public class B extends I {
    protected TemplateReport report;
    protected PolyChartBlock tplBlock;
    protected A paramSource;

    public B(TemplateReport report, PolyChartBlock tplBlock, Map parameterMap, A paramSource) {
        super(parameterMap);
        this.report = report;
        this.tplBlock = tplBlock;
        this.paramSource = paramSource;
    }

    public ResultBlock execute4Poly(int layerIndex, long executeTime) {
        BaseChartCollection cc = tplBlock.getChartCollection();
        AnalyChartBlock block = createAnalyChartBlock(cc == null ? null : cc.createResultChartPainter());
        try {
            tplBlock.cloneWidthoutCC(block);
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        release(executeTime);
        return block;
    }

    protected AnalyChartBlock createAnalyChartBlock(BaseChartPainter painter) {
        return new AnalyChartBlock(painter);
    }

    /** Frees what the run of the given time kept; nothing is kept here. */
    protected void release(long executeTime) {
    }
}
