/*
 * Base for report dimensions. It parses the shared settings from JSON: the sort type, the bound
 * data column and an optional result filter. Subclasses build a typed column key and format keys.
 * parseDimension picks the subclass from the integer "type" and then runs its parseJSON, so
 * subclass overrides call super.parseJSON first to fill these shared fields. The result filter,
 * when present, decides which result nodes are shown and which targets they read.
 */
package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.BITargetAndDimension;
import com.fr.bi.report.data.dimension.filter.GeneralResultFilter;
import com.fr.bi.report.data.dimension.filter.ResultFilter;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BIDimension extends BITargetAndDimension {
    /**
     * Sort code from "sort.type", or 0 when the JSON has none; subclasses pass it into their
     * column keys.
     */
    private int sortType;
    /**
     * Set only when "statistics_element" is present; createColumnKey falls back to it when given
     * null.
     */
    protected BIDataColumn column;

    protected ResultFilter filter;

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("sort")) {
            JSONObject st = jo.getJSONObject("sort");
            if (st.has("type")) {
                sortType = st.getInt("type");
            }
        }
        if (jo.has("statistics_element")) {
            column = new BIDataColumn();
            column.parseJSON(jo.getJSONObject("statistics_element"));
        }
        if (jo.has("result_filter")){
            filter = GeneralResultFilter.parseFilter(jo.getJSONObject("result_filter"));
        }
    }

    /**
     * Implementations use the argument when it is non-null and otherwise the dimension's own
     * column, so at least one of them must be non-null.
     */
    public abstract ColumnKey createColumnKey(BIDataColumn column);

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    protected int getSortType() {
        return sortType;
    }

    public String toString(Object key) {
        return key == null ? null : key.toString();
    }

    public String toString(Object key, int group) {
        return key == null ? null : key.toString();
    }

    public static BIDimension parseDimension(JSONObject jo, long userId) throws Exception {
        BIDimension dimension = null;
        if (jo.has("type")) {
            // Type 0 gives a number dimension, 1 a string dimension and 3 a date dimension; type
            // 2, any other value or a missing "type" returns null without parsing.
            switch (jo.getInt("type")) {
                case 0:
                    dimension = new BINumberDimension();
                    break;
                case 1:
                    dimension = new BIStringDimension();
                    break;
                case 3:
                    dimension = new BIDateDimension();
                    break;
                default:

            }
            if (dimension != null) {
                dimension.parseJSON(jo, userId);
            }
        }

        return dimension;
    }

    public Object toFilterObject(Object key) {
        return key;
    }

    public abstract void setGroup(Object group);

    /**
     * False when no column was parsed; otherwise the column's package privilege check for the
     * session decides.
     */
    public boolean hasAccessablePrivilege(BIDesignSessionIDInfo session) {
        return column != null && column.hasPackageAccessiblePrivilege(session);
    }

    public BIDataColumn getColumn() {
        return column;
    }

    /**
     * Without a filter this returns a fresh empty list, and showNode below shows every node.
     */
    public List<String> getUsedTargets(){
        if(filter != null) {
            return filter.getUsedTargets();
        }
        return new ArrayList<String>();
    }

    public boolean showNode(Node node, Map<String, TargetGettingKey> targetKeys){
        if(filter!=null) {
            return filter.showNode(this, node, targetKeys);
        }
        return true;
    }
}
