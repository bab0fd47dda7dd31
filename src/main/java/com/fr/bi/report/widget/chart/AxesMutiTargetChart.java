package com.fr.bi.report.widget.chart;

import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.chart.style.BIMutileAxisChartStyle;
import com.fr.bi.report.widget.chart.style.ChartStyle;

/**
 * A chart of all targets on shared axes, of the type the first target picks ("style_of_chart").
 */
public class AxesMutiTargetChart extends TiaoMutiTargetChart {

    @Override
    protected ChartStyle createStyle() {
        return new BIMutileAxisChartStyle();
    }

    @Override
    protected int getChartType(BISumaryTarget target) {
        return target.getChartType();
    }
}
