/*
 * Holds the N used by the top-N and bottom-N filters. N is read from the JSON "value" field and
 * stays 10 when that field is absent.
 */
package com.fr.bi.report.data.dimension.filter.value.number;

import com.fr.json.JSONObject;

public abstract class NumberNFilterValue extends NumberFilterValue {
    protected int N = 10;

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if(jo.has("value")){
            N = jo.getInt("value");
        }
    }


}
