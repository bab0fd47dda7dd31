/*
 * Builds a report widget from a JSON object: the integer "type" in its "view" object picks a
 * table, detail or chart widget, and for chart types 2 to 6 the view's "index" picks one of two
 * chart classes. Type 7 wraps a MapChart, and any unlisted type, such as 1 or 9, falls back to a
 * TableWidget. The chosen widget then parses the whole object, not only the view, with the user
 * id.
 */
package com.fr.bi.util;

import com.fr.bi.report.widget.BIDetailWidget;
import com.fr.bi.report.widget.BIWidget;
import com.fr.bi.report.widget.ChartWidget;
import com.fr.bi.report.widget.TableWidget;
import com.fr.bi.report.widget.chart.AccumulatedTiaoMutiTargetChart;
import com.fr.bi.report.widget.chart.AccumulatedTiaoOneTargetChart;
import com.fr.bi.report.widget.chart.AxesMutiTargetChart;
import com.fr.bi.report.widget.chart.AxesOneTargetChart;
import com.fr.bi.report.widget.chart.BIAbstractChart;
import com.fr.bi.report.widget.chart.DashboardMutiTargetChart;
import com.fr.bi.report.widget.chart.DashboardOneTargetChart;
import com.fr.bi.report.widget.chart.MapChart;
import com.fr.bi.report.widget.chart.PIEMutiTargetChart;
import com.fr.bi.report.widget.chart.PIEOneTargetChart;
import com.fr.bi.report.widget.chart.TiaoMutiTargetChart;
import com.fr.bi.report.widget.chart.TiaoOneTargetChart;
import com.fr.json.JSONObject;

public class BIWidgetUtils {
    /**
     * Errors thrown by getJSONObject or getInt propagate when "view", "type" or a needed "index"
     * is absent. widget cannot still be null at parseJSON, because the default branch covers every
     * type not matched above.
     */
    public static BIWidget parseWidget(JSONObject jo, long userId) throws  Exception{
    	BIWidget widget = null;
    	JSONObject vo = jo.getJSONObject("view");
    	// type 选择控件种类，index 为 0 时使用多指标图表
    	switch(vo.getInt("type")){
	    	case 0:
	    		widget =new TableWidget();
	    		break;
	    	case 2:
	    		BIAbstractChart ttc = null;
	    		// "index" is read only for types 2 to 6, so a table, map or detail view needs no
	    		// index key.
	    		if(vo.getInt("index") == 0){
	    			ttc = new TiaoMutiTargetChart();
	    		} else {
	    			ttc = new TiaoOneTargetChart();
	    		}
	    		widget = new ChartWidget(ttc);
	    		break;
	    	case 3:
	    		BIAbstractChart atc = null;
	    		if(vo.getInt("index") == 0){
	    			atc = new AccumulatedTiaoMutiTargetChart();
	    		} else {
	    			atc = new AccumulatedTiaoOneTargetChart();
	    		}
	    		widget = new ChartWidget(atc);
	    		break;
	    	case 4:
	    		BIAbstractChart ptc = null;
	    		if(vo.getInt("index") == 0){
	    			ptc = new PIEMutiTargetChart();
	    		} else {
	    			ptc = new PIEOneTargetChart();
	    		}
	    		widget = new ChartWidget(ptc);
	    		break;
	    	case 5:
	    		BIAbstractChart dtc = null;
	    		if(vo.getInt("index") == 0){
	    			dtc = new DashboardMutiTargetChart();
	    		} else {
	    			dtc = new DashboardOneTargetChart();
	    		}
	    		widget = new ChartWidget(dtc);
	    		break;
	    	case 6:
	    		BIAbstractChart actc = null;
	    		if(vo.getInt("index") == 0){
	    			actc = new AxesMutiTargetChart();
	    		} else {
	    			actc = new AxesOneTargetChart();
	    		}
	    		widget = new ChartWidget(actc);
	    		break;
	    	case 7:
	    		MapChart mc = new MapChart();
	    		widget = new ChartWidget(mc);
	    		break;
	    	case 8:
	    		widget =new BIDetailWidget();
	    		break;
	    	default:
	    		widget =new TableWidget();
	    		break;
    	}
        // The full object is passed so that each widget kind reads its own settings from it.
        widget.parseJSON(jo, userId);
        return widget;
    }
}
