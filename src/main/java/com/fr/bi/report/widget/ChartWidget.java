/*
 * Wraps a chart setting. parseJSON reads the widget's dimensions and targets through the parent
 * class, then lets the chart read the "view" object. createBIBlock builds a chart block of fixed
 * size, holding a chart collection made from those dimensions and targets. A switched dimension is
 * passed on to the chart.
 */
package com.fr.bi.report.widget;

import com.fr.bi.cube.engine.chart.PolyCubeChartBlock;
import com.fr.bi.report.widget.chart.BIAbstractChart;
import com.fr.bi.report.widget.chart.BIChartSetting;
import com.fr.json.JSONObject;
import com.fr.report.poly.TemplateBlock;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * A chart of the page: the chart setting reads the widget's "view" and draws its dimensions and
 * targets, in a block of 400 by 300 pixels.
 */
public class ChartWidget extends BISumaryWidget {
    private static final int CHART_WIDTH = 400;
    private static final int CHART_HEIGHT = 300;
    private BIAbstractChart chart;

    public ChartWidget(BIAbstractChart chart) {
        this.chart = chart;
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        // If "view" is absent or not an object, the chart keeps its defaults; for example, its
        // style stays unset.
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
        // 400 by 300 pixels are converted at 96 pixels per inch and placed at the top-left corner.
        block.setBounds(new UnitRectangle(UNIT.ZERO, UNIT.ZERO, FU.valueOfPix(CHART_WIDTH, 96), FU.valueOfPix(CHART_HEIGHT, 96)));
        // The collection is built when the block is created, from the dimensions and targets at
        // that time, so a later parse does not reach this block.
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
