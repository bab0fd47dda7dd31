/*
 * Base for filters that keep dates whose chosen part, picked by the subclass through getGroup, is
 * in a set of integers. parseJSON fills the set, and AND intersects the sets of two filters of the
 * same subclass. createNewColumnKey stamps the group onto a date column key. createUserRigthFilter
 * has the subclass turn the integers into DateKeys for a DateKeyTargetFilter.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.calculator.filter.DateKeyTargetFilter;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class DateFilter implements NodeFilter {
    /**
     * Holds integers for the chosen date part. It is null until setFilterSet or parseJSON runs,
     * and size and isAllShow treat null as empty.
     */
    protected Set set;

    public void setFilterSet(Set set) {
        this.set = set;
    }

    public int size() {
        return set == null ? 0 : set.size();
    }

    public ColumnKey createNewColumnKey(ColumnKey columnKey) {
        // The column key passed in is changed in place, and the same object is returned.
        if(columnKey instanceof DateColumnKey){
            ((DateColumnKey)columnKey).setGroup(getGroup());
        }
        return columnKey;
    }

    public NodeFilter AND(NodeFilter filter) {
        // Only a filter on the same part of a date is merged; a year set and a month set do not
        // intersect.
        if (filter instanceof DateFilter && filter.getClass() == getClass()) {
            DateFilter dateFilter = (DateFilter) filter;
            DateFilter andDateFilter = null;
            try {
                // Builds the result through the subclass's public no-argument constructor; if that
                // throws, the other filter is returned instead.
                andDateFilter = (DateFilter) Class.forName(this.getClass().getName()).newInstance();
                andDateFilter.set = CubeUtils.andSet(set, dateFilter.set);
            } catch (Exception e) {

            }
            if (andDateFilter != null) {
                return andDateFilter;
            }
        }
        // A filter of another type, or on another part of a date, replaces this one rather than
        // being combined with it.
        return filter;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        // Each call starts from a fresh set, so earlier values are discarded even when "value" is
        // absent.
        this.set = new HashSet();
        if(jo.has("value")){
            JSONArray value = jo.getJSONArray("value");
            int valueNumber = value.length();
            for(int v = 0; v < valueNumber; v++){
                // Entries whose text is empty are skipped, and the rest are read as ints.
                if(!StringUtils.isEmpty(value.get(v).toString())){
                    set.add(new Integer(value.getInt(v)));
                }
            }
        }
    }

    protected abstract int getGroup();

    public boolean isAllShow() {
        return size()==0;
    }

    public abstract Set getDateKeyFilterSet();

    public Iterator getSetValueIter(){
        return set == null ? null : set.iterator();
    }

    @Override
    public UserRightFilter createUserRigthFilter() {
        DateKeyTargetFilter dateKeyTargetFilter = new DateKeyTargetFilter(getGroup());
        dateKeyTargetFilter.setFilterSet(getDateKeyFilterSet());
        return dateKeyTargetFilter;
    }
}
