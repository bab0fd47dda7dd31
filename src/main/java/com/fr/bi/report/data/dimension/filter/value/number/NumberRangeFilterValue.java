/*
 * Reads the bounds and their inclusiveness from JSON for the in-range and not-in-range filters. An
 * absent bound becomes an infinity, while an absent flag keeps its current value, which is false
 * on a fresh object.
 */
package com.fr.bi.report.data.dimension.filter.value.number;

import com.fr.json.JSONObject;

public abstract class NumberRangeFilterValue extends NumberFilterValue {
    protected double min;
    protected boolean closemin;
    protected double max;
    protected boolean closemax;

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("min")) {
            this.min = jo.getDouble("min");
        } else {
            // Because the defaults are infinite, a range with only max 5 set passes every value
            // below 5.
            this.min = Double.NEGATIVE_INFINITY;
        }
        if (jo.has("closemin")) {
            this.closemin = jo.getBoolean("closemin");
        }
        if (jo.has("max")) {
            this.max = jo.getDouble("max");
        } else {
            this.max = Double.POSITIVE_INFINITY;
        }
        if (jo.has("closemax")) {
            this.closemax = jo.getBoolean("closemax");
        }
    }
}
