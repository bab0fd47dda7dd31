/*
 * Base for numeric filters that take no parameters, so parsing ignores the JSON.
 */
package com.fr.bi.report.data.dimension.filter.value.number;

import com.fr.json.JSONObject;

public abstract class NumberNoneValueFilterValue extends NumberFilterValue {
    @Override
    public void parseJSON(JSONObject jo) throws Exception {
    }

}
