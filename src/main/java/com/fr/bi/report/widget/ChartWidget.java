package com.fr.bi.report.widget;

import com.fr.bi.cube.engine.chart.PolyCubeChartBlock;
import com.fr.bi.report.widget.chart.BIAbstractChart;
import com.fr.bi.report.widget.chart.BIChartSetting;
import com.fr.json.JSONObject;
import com.fr.report.poly.TemplateBlock;

/**
 * A chart of the page: the chart setting reads the widget's "view" and draws its dimensions and
 * targets.
 */
public class ChartWidget extends BISumaryWidget {
    private BIAbstractChart chart;

    public ChartWidget(BIAbstractChart chart) {
        this.chart = chart;
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("view") && jo.get("view") instanceof JSONObject) {
            chart.parseJSON(jo.getJSONObject("view"));
        }
    }

    public BIChartSetting getChartSetting() {
        return chart;
    }

    @Override
    protected TemplateBlock createBIBlock(String sessionID) {
        PolyCubeChartBlock block = new PolyCubeChartBlock(this, sessionID);
        block.setChartCollection(chart.createChartCollection(getDimensions(), getTargets(), getWidgetName()));
        return block;
    }

    public void setSelectedSwitchable(String selectedSwitchable) {
        chart.setSelectedSwitchable(selectedSwitchable);
    }

    /**
     * A chart shows all its values at once.
     */
    public void setPage(int page) {
    }
}
