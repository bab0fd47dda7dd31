/*
 * Shared base for targets backed by a summary column. parseJSON fills two maps: one of
 * per-dimension column overrides, and one of filters keyed by column, which subclasses pass into
 * their summary keys. Subclasses set the summary column sumary after this class's parseJSON
 * returns. The privilege checks and the relation calculation dereference it, so a concrete
 * subclass must have parsed first. A dimension with an override column uses it for column keys,
 * privileges and relations; other dimensions fall back to their own column.
 */
package com.fr.bi.report.data.target;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.calculator.filter.NumberTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.StringTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.TargetFilter;
import com.fr.bi.cube.engine.calculator.filter.TimeTargetFilter;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class BIDimensionTarget extends BISumaryTarget {
    /**
     * Maps a dimension name to the column that replaces that dimension's own column for this
     * target. Only "dimension_maps" entries whose "statistics_element" is a JSON object fill it.
     */
    private Map<String, BIDataColumn> dimensionColumns = new HashMap<String, BIDataColumn>();
    /**
     * Holds one combined filter per column; several conditions on the same column end up ANDed
     * into a single entry.
     */
    protected Map<ColumnKey, TargetFilter> targetFilterMap = new HashMap<ColumnKey, TargetFilter>();
    /**
     * Summary column, assigned by subclasses from their own JSON key after this class's parsing.
     */
    protected BIDataColumn sumary;

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("dimension_maps")) {
            JSONArray ja = jo.getJSONArray("dimension_maps");
            int len = ja.length();
            for (int i = 0; i < len; i++) {
                JSONObject jobj = ja.getJSONObject(i);
                // Entries missing either key are logged and skipped. A later entry with the same
                // name replaces an earlier one.
                if (jobj.has("nameOfDimension") && jobj.has("statistics_element")) {
                    String name = jobj.getString("nameOfDimension");
                    Object ob = jobj.get("statistics_element");
                    if (ob instanceof JSONObject) {
                        JSONObject object = (JSONObject) ob;
                        BIDataColumn column = new BIDataColumn();
                        column.parseJSON(object);
                        this.dimensionColumns.put(name, column);
                    }
                } else {
                    //数据错误
                    FRContext.getLogger().error("error missing field:" + jobj.toString() + this.getClass().getName());
                }
            }
        }
        if (jo.has("conditions")) {
            JSONArray ja = jo.getJSONArray("conditions");
            int len = ja.length();
            for (int i = 0; i < len; i++) {
                JSONObject jobj = ja.getJSONObject(i);
                // A missing or non-object "statistics_element" leaves ck null, and the whole
                // condition is then ignored.
                Object ob = jobj.has("statistics_element") ? jobj.get("statistics_element") : null;
                ColumnKey ck = null;
                if (ob instanceof JSONObject) {
                    JSONObject object = (JSONObject) ob;
                    BIDataColumn column = new BIDataColumn();
                    column.parseJSON(object);
                    ck = column.createColumnKey();
                }
                TargetFilter tf = null;
                if (ck != null && jobj.has("range")) {
                    Object range = jobj.get("range");
                    // The range's shape chooses the filter kind. An array gives a string filter.
                    // An object with start/end gives a time filter, and one with smallSide/bigSide
                    // gives a number filter; start/end wins if both pairs are present. Any other
                    // shape gives no filter, and the condition is dropped.
                    if (range instanceof JSONArray) {
                        tf = new StringTargetFilter();
                    } else if (range instanceof JSONObject) {
                        JSONObject o = (JSONObject) range;
                        if (o.has("start") || o.has("end")) {
                            tf = new TimeTargetFilter();
                        } else if (o.has("smallSide") || o.has("bigSide")) {
                            tf = new NumberTargetFilter();
                        }
                    }
                    if (tf != null) {
                        // The filter parses the whole condition object, not only its range.
                        tf.parseJSON(jobj, userId);
                    }
                }
                if (ck != null && tf != null) {
                    // The new filter is ANDed with whatever is already stored for this column,
                    // which is null for the column's first condition. For example, two conditions
                    // on one column leave one combined entry.
                    TargetFilter target = tf.AND(targetFilterMap.get(ck));
                    targetFilterMap.put(ck, target);
                }
            }
        }
    }

    /**
     * The summary column's package privilege is checked first. After that, the dimension's
     * override column is checked if it has one; otherwise the dimension's own privilege decides.
     */
    public boolean hasAccessablePrivilege(BIDimension dimension, BIDesignSessionIDInfo session) {
        if (!selfAccessablePrivilege(session)) {
            return false;
        }
        BIDataColumn column = this.dimensionColumns.get(dimension.getName());
        return column == null ? dimension.hasAccessablePrivilege(session) : column.hasPackageAccessiblePrivilege(session);
    }

    public boolean selfAccessablePrivilege(BIDesignSessionIDInfo sessionIDInfo) {
        return sumary.hasPackageAccessiblePrivilege(sessionIDInfo);
    }

    public ColumnKey createColumnKey(BIDimension dimension) {
        // A dimension without an override passes null here.
        return dimension.createColumnKey(this.dimensionColumns.get(dimension.getName()));
    }


    /**
     * Returns the field itself, so changes made through it affect keys created later.
     */
    public Map<ColumnKey, TargetFilter> getTargetFilterMap() {
        return targetFilterMap;
    }

    @Override
    public void calculateUsedRelations(Set<ColumnFieldKey> relationSet, Set<BITableRelation.BITableField> fieldSet, BIDimension[] dimensions) {
        // Every relation path is measured from the summary column's table.
        BITableKey mainTableKey = sumary.createKey();
        for (BIDimension dim : dimensions) {
            String fieldName = dim.getName();
            BIDataColumn column = dimensionColumns.get(fieldName);
            if (column == null) {
                column = dim.getColumn();
            }
            if (column != null) {
                BITableRelation[] relations = column.getRelationList();
                // A non-null relation list is used as is, and an empty list adds nothing. Only a
                // null list triggers a path search from the main table, which adds one key per
                // non-empty path found.
                if (relations != null) {
                    if (relations.length > 0) {
                        relationSet.add(new ColumnFieldKey(column, relations));
                    }
                } else {
                    BITableRelation[][] newRel = CubeUtils.createNewRelationList(mainTableKey, column.createKey());
                    if (newRel != null) {
                        for (BITableRelation[] r : newRel) {
                            if (r != null && r.length > 0) {
                                relationSet.add(new ColumnFieldKey(column, r));
                            }
                        }
                    }
                }
            }
        }
        // Extra fields are resolved only by path search from the main table, adding one key per
        // non-empty path.
        for (BITableRelation.BITableField field : fieldSet) {
            BITableRelation[][] newRel = CubeUtils.createNewRelationList(mainTableKey, field.createKey());
            if (newRel != null) {
                for (BITableRelation[] r : newRel) {
                    if (r != null && r.length > 0) {
                        relationSet.add(new ColumnFieldKey(field, r));
                    }
                }
            }
        }
    }

}
