/*
 * Reads series_position from the widget JSON and places the plot's legend with it: 0, the default,
 * selects position 3 and any other value selects position 4, while a null plot or legend is left
 * alone.
 */
package com.fr.bi.report.widget.chart.style;

import com.fr.chart.chartattr.Plot;
import com.fr.json.JSONObject;

/**
 * 简单图形样式设置
 */
public class SimpleChartStyle implements ChartStyle{
	private int series_position = 0;
	
	@Override
	public void parseJSON(JSONObject jo) throws Exception{
		if(jo.has("series_position")) {
			this.series_position = jo.getInt("series_position");
		}
	}
	
	/**
	 *  系列分组显示位置
	 * @param p
	 */
	@Override
	public void dealWithStyle(Plot p) {
		if(p != null) {
			if(p.getLegend() != null) {
				p.getLegend().setPosition(series_position == 0 ? 3 : 4);
			}
		}
	}
}
