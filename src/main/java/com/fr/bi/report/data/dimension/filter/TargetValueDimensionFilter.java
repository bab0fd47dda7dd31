/*
 * A result filter that keeps or hides a node by the value of one named target. parseJSON reads
 * "target_name" and maps the integer "type" to a NumberFilterValue subclass, which parses its own
 * settings from the same JSON. showNode looks up that target's key in the map it is given and
 * hands the node and key to the value object. Unlike the current-value filter, a missing or
 * unknown type hides every node.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.dimension.filter.value.number.NumberBottomNFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberInRangeFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberLargeThanOREqualsAvgFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberNotInRangeFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberNotNullFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberNullFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberSmallThanAvgFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberTopNFilterValue;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TargetValueDimensionFilter implements ResultFilter {

    /**
     * Reported by getUsedTargets and used as the lookup key into targetKeys.
     */
    private  String target_name;

    private NumberFilterValue filterValue;

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if(jo.has("target_name")) {
            target_name = jo.getString("target_name");
        }
        if (jo.has("type")) {
            // Codes 0 to 7 select, in order, in range, not in range, at least average, below
            // average, null, not null, top N and bottom N; other codes leave filterValue as it
            // was.
            switch (jo.getInt("type")) {
                case 0:
                    filterValue = new NumberInRangeFilterValue();
                    break;
                case 1:
                    filterValue = new NumberNotInRangeFilterValue();
                    break;
                case 2:
                    filterValue = new NumberLargeThanOREqualsAvgFilterValue();
                    break;
                case 3:
                    filterValue = new NumberSmallThanAvgFilterValue();
                    break;
                case 4:
                    filterValue = new NumberNullFilterValue();
                    break;
                case 5:
                    filterValue = new NumberNotNullFilterValue();
                    break;
                case 6:
                    filterValue = new NumberTopNFilterValue();
                    break;
                case 7:
                    filterValue = new NumberBottomNFilterValue();
                    break;
            }
            if(filterValue != null) {
                filterValue.parseJSON(jo);
            }
        }
    }

    @Override
    public List<String> getUsedTargets() {
        // Always a one-element list holding the target name as parsed.
        List<String> list = new ArrayList<String>();
        list.add(target_name);
        return list;
    }

    @Override
    public boolean showNode(BIDimension dim, Node node, Map<String, TargetGettingKey> targetKeys) {
        if (filterValue != null){
            // The key comes from the caller's map on each call, looked up by target_name.
            return filterValue.showNode(node, targetKeys.get(target_name));
        }
        return false;
    }
}
