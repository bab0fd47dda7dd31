/*
 * Stores the single string that the substring-style filters compare against, read from the JSON
 * "value" field. It stays null when that field is absent.
 */
package com.fr.bi.report.data.dimension.filter.value.string;

import com.fr.json.JSONObject;

public abstract class StringOneValueFilterValue extends StringFilterValue {
    protected String value;

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("value")) {
            value = jo.getString("value");
        }
    }

}
