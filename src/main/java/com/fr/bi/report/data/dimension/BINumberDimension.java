/*
 * A numeric dimension whose optional NumberGroup, parsed from the "group" object, is handed to
 * NumberColumnKey together with the sort type. Its two-argument toString formats DateKey values by
 * a caller-supplied code only when no NumberGroup is set.
 */
package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.NumberColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.json.JSONObject;

public class BINumberDimension extends BIDimension {

    private NumberGroup group;

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("group")) {
            group = new NumberGroup();
            group.parseJSON(jo.getJSONObject("group"));
        }
    }

    @Override
    public ColumnKey createColumnKey(BIDataColumn column) {
        column = column == null ? this.column : column;
        ColumnKey columnKey = column.createColumnKey();
        return new NumberColumnKey(columnKey, this.getSortType(), group);
    }

    public NumberGroup getGroup() {
        return group;
    }

    @Override
    public void setGroup(Object group) {
        // Null clears the group; a value of any other non-NumberGroup type leaves the current
        // group unchanged.
        if(group == null) {
            this.group = null;
        }
        if (!(group instanceof NumberGroup)){
            return;
        }
        this.group = (NumberGroup)group;
    }

    @Override
    public String toString(Object key, int group){
        // With a group set, formatting falls back to the base key.toString(). Without one, a
        // DateKey with code 1, 2 or 3 uses DateKey's formatting, while any other code, such as 0,
        // reaches key.toString().
        if(this.group != null){
            return super.toString(key, group);
        }
        if(key == null) {
            return null;
        }
        if(key instanceof DateKey){
            switch (group) {
                case 1:
                    return ((DateKey) key).toString(1);
                case 2:
                    return ((DateKey) key).toString(2);
                case 3:
                    return ((DateKey) key).toString(3);
                default:
                    break;
            }
        }
        return key.toString();
    }
}
