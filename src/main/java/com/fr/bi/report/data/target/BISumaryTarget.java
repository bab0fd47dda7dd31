/*
 * Root of all summary targets. It parses the summary type and chart style that every subclass
 * shares. parseTarget acts as a factory: it picks the concrete class from the numeric "type" field
 * and runs that class's parseJSON. The target-map and relation hooks do nothing here and are
 * overridden where needed.
 */
package com.fr.bi.report.data.target;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.report.data.BIStyleTarget;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.cal.BICalculateTarget;
import com.fr.json.JSONObject;

import java.util.Map;
import java.util.Set;

public abstract class BISumaryTarget extends BIStyleTarget implements BIKeyTarget {
    /**
     * Stays null when "summary" is absent, and BINumberTarget treats null as sum.
     */
    private String sumaryType;
    /**
     * Stays 0 when "style_of_chart" is absent.
     */
    private int chartType;

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("summary")) {
            sumaryType = jo.getString("summary");
        }
        if (jo.has("style_of_chart")) {
            chartType = jo.getInt("style_of_chart");
        }
    }

    public String getSumaryType() {
        return sumaryType;
    }

    public int getChartType() {
        return chartType;
    }

    public void setTargetMap(Map<String, TargetGettingKey> targetMap) {

    }

    public void calculateUsedRelations(Set<ColumnFieldKey> relationSet, Set<BITableRelation.BITableField> fieldSet, BIDimension[] dimensions) {

    }

    public static BISumaryTarget parseTarget(JSONObject jo, String widgetName, long userId) throws Exception {
        // Type 0 gives a number target, type 2 is handed to the calculated-target parser, and type
        // 4 gives a counter target. Any other value returns null.
        int type = jo.getInt("type");
        switch (type) {
            case 0:
                BINumberTarget number = new BINumberTarget();
                number.parseJSON(jo, userId);
                return number;
            case 2:
                return BICalculateTarget.parseTarget(jo, widgetName, userId);
            case 4:
                BICounterTarget count = new BICounterTarget();
                count.parseJSON(jo, userId);
                return count;
        }
        return null;
    }
}
