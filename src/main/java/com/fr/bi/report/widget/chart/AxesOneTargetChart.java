/*
 * A one-target chart whose type is read from the target itself. After the parent parse, a style
 * key in the JSON is parsed as a multi-axis style.
 */
package com.fr.bi.report.widget.chart;

import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.chart.style.BIMutileAxisChartStyle;
import com.fr.json.JSONObject;

public class AxesOneTargetChart extends TiaoOneTargetChart {

    @Override
    protected int getChartType(BISumaryTarget target) {
        return target.getChartType();
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        // Without a style key, this method leaves the style field as the parent parse set it.
        if (jo.has("style")) {
            this.style = new BIMutileAxisChartStyle();
            style.parseJSON(jo.getJSONObject("style"));
        }

    }

}
