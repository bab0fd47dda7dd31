/*
 * A string dimension that builds a StringColumnKey from the sort type, an optional custom ordering
 * list and an optional StringGroup, all read in parseJSON.
 */
package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.group.StringGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

public class BIStringDimension extends BIDimension {

    private String[] reg;

    private StringGroup group;

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("sort")) {
            JSONObject sort = jo.getJSONObject("sort");
            if (sort.has("details")) {
                JSONArray ja = sort.getJSONArray("details");
                // Copies "sort.details" in array order; an empty array gives a zero-length list,
                // and without "details" reg stays null.
                reg = new String[ja.length()];
                for (int i = 0; i < reg.length; i++) {
                    reg[i] = ja.getString(i);
                }
            }
        }
        if (jo.has("group")) {
            group = new StringGroup();
            group.parseJSON(jo.getJSONObject("group"));
        }
    }

    @Override
    public ColumnKey createColumnKey(BIDataColumn column) {
        column = column == null ? this.column : column;
        ColumnKey columnKey = column.createColumnKey();
        // reg and group are passed as held, so calling this before parseJSON gives null for both.
        return new StringColumnKey(columnKey, this.getSortType(), reg, group);
    }

    @Override
    public void setGroup(Object group) {
        // Null clears the group; any non-StringGroup argument is ignored and the existing group is
        // kept.
        if(group == null) {
            this.group = null;
        }
        if (!(group instanceof StringGroup)){
            return;
        }
        this.group = (StringGroup)group;
    }
}
