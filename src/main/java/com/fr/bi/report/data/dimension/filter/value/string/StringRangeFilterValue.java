/*
 * Collects the JSON "value" array into a set of strings for the membership filters. Duplicates
 * collapse, and parsing again adds to the existing set rather than replacing it.
 */
package com.fr.bi.report.data.dimension.filter.value.string;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public abstract class StringRangeFilterValue extends StringFilterValue {
    protected Set<String> valueSet = new HashSet<String>();

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("value")) {
            JSONArray va = jo.getJSONArray("value");
            int len = va.length();
            for (int i = 0; i < len; i++) {
                valueSet.add(va.getString(i));
            }
        }
    }

}
