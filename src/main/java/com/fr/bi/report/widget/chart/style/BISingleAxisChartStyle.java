/*
 * Reads an optional value_unit from the widget JSON and, after the base style runs, sets a unit
 * key on the plot's y axis when that axis is a NumberAxis. parseJSON must run before
 * dealWithStyle, since value_unit stays 0 until then.
 */
package com.fr.bi.report.widget.chart.style;

import com.fr.chart.base.ChartConstants;
import com.fr.chart.chartattr.Axis;
import com.fr.chart.chartattr.NumberAxis;
import com.fr.chart.chartattr.Plot;
import com.fr.json.JSONObject;

/**
 * 坐标轴的设置
 */
public class BISingleAxisChartStyle extends AbstractChartStyle{
	private int value_unit = 0;
	
	@Override
	public void parseJSON(JSONObject jo) throws Exception{
		super.parseJSON(jo);
		if(jo.has("value_unit")) {
			this.value_unit = jo.getInt("value_unit");
		}
	}
	
	/**
	 *  坐标轴的样式
	 * @param p
	 */
	@Override
	public void dealWithStyle(Plot p) {
		super.dealWithStyle(p);
		if(p != null) {
			if(p.getyAxis() != null) {
				Axis a = p.getyAxis();
				if(a instanceof NumberAxis) {
					NumberAxis na = (NumberAxis)a;
					// Only 1, 2 and 3 select a unit key; 0 and any other value leave the axis unit
					// as it was.
					switch(value_unit) {
						case 1 : na.setShowUnit(ChartConstants.UNIT_I18N_KEYS[3]);
								break;
						case 2 : na.setShowUnit(ChartConstants.UNIT_I18N_KEYS[5]);
						   		break;
						case 3 : na.setShowUnit(ChartConstants.UNIT_I18N_KEYS[7]);
						   		break;
					}
				}
			}
		}
	}
}
