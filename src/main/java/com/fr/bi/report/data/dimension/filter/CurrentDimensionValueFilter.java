/*
 * A result filter that tests the dimension's own value at a node against a string condition.
 * parseJSON maps the integer "type" to one StringFilterValue subclass, and that object reads its
 * settings from the same JSON. showNode then delegates to it and never consults targets.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.dimension.filter.value.string.StringEndWithFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringINFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringLikeFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringNotINFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringNotLikeFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringNotNullFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringNullFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringStartWithFilterValue;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CurrentDimensionValueFilter implements ResultFilter {
    /**
     * Null until parseJSON sees a known type; while it is null every node is shown.
     */
    private StringFilterValue filterValue;

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("type")) {
            // Codes 0 to 7 select, in order, the in, not in, like, not like, null, not null,
            // starts-with and ends-with tests; any other code leaves filterValue unchanged.
            switch (jo.getInt("type")) {
                case 0:
                    filterValue = new StringINFilterValue();
                    break;
                case 1:
                    filterValue = new StringNotINFilterValue();
                    break;
                case 2:
                    filterValue = new StringLikeFilterValue();
                    break;
                case 3:
                    filterValue = new StringNotLikeFilterValue();
                    break;
                case 4:
                    filterValue = new StringNullFilterValue();
                    break;
                case 5:
                    filterValue = new StringNotNullFilterValue();
                    break;
                case 6:
                    filterValue = new StringStartWithFilterValue();
                    break;
                case 7:
                    filterValue = new StringEndWithFilterValue();
                    break;

            }
            if(filterValue != null) {
                // The whole filter object, not a sub-object, is handed on, so the value's own keys
                // sit beside "type".
                filterValue.parseJSON(jo);
            }
        }
    }

    @Override
    public List<String> getUsedTargets() {
        // Returns a fresh empty list, since this filter reads no target values.
        return new ArrayList<String>();
    }

    @Override
    public boolean showNode(BIDimension dim, Node node, Map<String, TargetGettingKey> targetKeys) {
        if (filterValue != null){
            return filterValue.showNode(dim, node);
        }
        return true;
    }
}
