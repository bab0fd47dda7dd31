/*
 * A dashboard of plot type 7 that shows all targets in one chart. It uses DashBoardStyle when the
 * view has a style and falls back to DashBoardDefaultStyle when it does not, so the style is set
 * after every parseJSON.
 */
package com.fr.bi.report.widget.chart;

import com.fr.bi.report.widget.chart.style.ChartStyle;
import com.fr.bi.report.widget.chart.style.DashBoardDefaultStyle;
import com.fr.bi.report.widget.chart.style.DashBoardStyle;
import com.fr.json.JSONObject;

/**
 * A dashboard of all targets.
 */
public class DashboardMutiTargetChart extends BIAbstractChart {

    @Override
    protected ChartStyle createStyle() {
        return new DashBoardStyle();
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        // After the parent parse, the style is null only when the view had no "style", and the
        // default fills that gap.
        if (style == null) {
            style = new DashBoardDefaultStyle();
        }
    }

    @Override
    protected int getChartType() {
        return 7;
    }
}
