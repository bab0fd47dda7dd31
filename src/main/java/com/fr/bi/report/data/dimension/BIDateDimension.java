/*
 * A date dimension that keeps an integer grouping code read from the "group" key of its JSON, with
 * 3 as the default. The code is passed to DateColumnKey when a column key is built, and to DateKey
 * when keys are turned into display text or filter objects. parseJSON or setGroup must therefore
 * run before those calls for a non-default grouping to apply.
 */
package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.json.JSONObject;

public class BIDateDimension extends BIDimension {
    /**
     * The default 3 is also restored when the JSON group is an object or when setGroup gets null.
     */
    private int group = 3;

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("sort")) {
            JSONObject sort = jo.getJSONObject("sort");
            if (sort.has("type")) {
                this.setSortType(sort.getInt("type"));
            }
        }
        if (jo.has("group")) {
            // An object-valued group is not read as a code; the dimension falls back to 3.
            if (jo.get("group") instanceof JSONObject){
                this.group = 3;
            } else {
                this.group = jo.getInt("group");
            }
        }
    }

    public int getGroup() {
        return group;
    }

    @Override
    public ColumnKey createColumnKey(BIDataColumn column) {
        column = column == null ? this.column: column;
        ColumnKey columnKey = column.createColumnKey();
        return new DateColumnKey(columnKey, group, this.getSortType());
    }

    @Override
    public String toString(Object key) {
        // String keys pass through unchanged; any other key must be a DateKey, or the cast throws
        // ClassCastException.
        if (key instanceof String) {
            return (String) key;
        }
        DateKey dateKey = (DateKey) key;
        return dateKey.toString(group);
    }

    @Override
    public String toString(Object key, int group) {
        if (key instanceof String) {
            return (String) key;
        }
        DateKey dateKey = (DateKey) key;
        return dateKey.toString(this.group);
    }

    @Override
    public Object toFilterObject(Object key) {
        if (key instanceof String) {
            return key;
        }
        DateKey dateKey = (DateKey) key;
        return dateKey.toFilterObject(group);
    }

    @Override
    public void setGroup(Object group) {
        // Null resets the code to 3, and the instanceof test then returns; a non-Integer value
        // leaves the current code unchanged.
        if (group == null) {
            this.group = 3;
        }
        if (!(group instanceof Integer)) {
            return;
        }
        this.group = (Integer) group;
    }
}
