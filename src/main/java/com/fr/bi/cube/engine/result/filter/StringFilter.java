/*
 * Keeps values that appear in a set parsed from a JSON array. Membership uses equals, so values
 * must match in type as well as in text. AND combines two string filters through CubeUtils.andSet,
 * and the same set instance is handed to the user right filter.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.calculator.filter.StringTargetFilter;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class StringFilter implements NodeFilter {
    private Set filterValue;

    public StringFilter() {
        filterValue = new HashSet();
    }

    public boolean contains(Object object) {
        // An empty set rejects every value, even though isAllShow reports true for it.
        return filterValue.contains(object);
    }

    public ColumnKey createNewColumnKey(ColumnKey columnKey) {
        return columnKey;
    }

    public int size() {
        return filterValue.size();
    }

    public NodeFilter AND(NodeFilter filter) {
        if(filter instanceof StringFilter){
            StringFilter stringFilter = (StringFilter) filter;
            StringFilter andStringFilter = new StringFilter();
            andStringFilter.filterValue = CubeUtils.andSet(filterValue, stringFilter.filterValue);
            return andStringFilter;
        }else {
            // A filter of another type replaces this one.
            return filter;
        }
    }

    public void setFilterSet(Set set) {
        // Keeps the given set itself, so later changes to that set affect this filter.
        filterValue = set;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        this.filterValue = new HashSet();
        if(jo.has("value")){
            JSONArray value = jo.getJSONArray("value");
            int valueNumber = value.length();
            for(int v = 0; v < valueNumber; v++){
                // Raw JSON values are stored without conversion, empty ones included.
                filterValue.add(value.get(v));
            }
        }
    }

    public boolean isAllShow() {
        return size()==0;
    }

    public Set getFilterSet(){
        return this.filterValue;
    }

    public UserRightFilter createUserRigthFilter() {
        StringTargetFilter stringTargetFilter = new StringTargetFilter();
        stringTargetFilter.setFilterSet(filterValue);
        return stringTargetFilter;
    }
}
