/*
 * A one-target dashboard chart that reports chart type 7 and always ends parsing with a style set:
 * a parsed dashboard style when the JSON has a style key, or the default dashboard style
 * otherwise. Its one-value definition is a meter definition whose value is the target's name.
 */
package com.fr.bi.report.widget.chart;

import com.fr.base.chartdata.TopDefinition;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.chart.style.DashBoardDefaultStyle;
import com.fr.bi.report.widget.chart.style.DashBoardStyle;
import com.fr.chart.chartdata.MeterTableDefinition;
import com.fr.json.JSONObject;

public class DashboardOneTargetChart extends PIEOneTargetChart {

    public DashboardOneTargetChart() {
    }

    @Override
    protected int getChartType() {
        return 7;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        if (jo.has("style")) {
            this.style = new DashBoardStyle();
            style.parseJSON(jo.getJSONObject("style"));
        } else {
            style = new DashBoardDefaultStyle();
        }
    }

    @Override
    protected TopDefinition createChartOneValueDefinition(BISumaryTarget target, String widgetName) {
        MeterTableDefinition mtd = new MeterTableDefinition();
        mtd.setValue(target.getName());
        // With a null widget name, setName is not called, so the meter keeps its initial name.
        if (widgetName != null) {
            mtd.setName(widgetName);
        }
        return mtd;
    }
}
