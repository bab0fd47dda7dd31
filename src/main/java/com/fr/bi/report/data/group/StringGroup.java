/*
 * Maps each group name to the list of raw values it merges, keeping the JSON order, and uses that
 * map two ways. createGroupedMap folds a value-to-rows map into a group-to-rows map by OR-ing the
 * row indexes of values that share a group. createFilterValueSet turns a selected group name back
 * into its values. Values that are outside every group pass through under their own name.
 */
package com.fr.bi.report.data.group;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.CubeLinkedHashMap;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 字符串维度的自定义分组：组名和组内的值。不在任何组里的值保持自己一组。
 * JSON: {"group_value":[{"group_name":..., "group_details":[值...]}]}
 */
public class StringGroup implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private LinkedHashMap<String, List<String>> groups = new LinkedHashMap<String, List<String>>();

    public void parseJSON(JSONObject jo) throws Exception {
        // Clearing first makes a reparse replace the groups instead of merging with them. A
        // repeated group_name keeps the last list, in the position where that name first appeared.
        groups.clear();
        JSONArray ja = jo.has("group_value") ? jo.getJSONArray("group_value") : new JSONArray();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject g = ja.getJSONObject(i);
            JSONArray details = g.getJSONArray("group_details");
            List<String> values = new ArrayList<String>();
            for (int j = 0; j < details.length(); j++) {
                values.add(details.getString(j));
            }
            groups.put(g.getString("group_name"), values);
        }
    }

    public boolean isNullGroup() {
        return groups.isEmpty();
    }

    /**
     * 组内值的行索引合并到组名下
     */
    public CubeCollectionGetter createGroupedMap(CubeCollectionGetter valueMap) {
        Map<String, String> valueToGroup = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> e : groups.entrySet()) {
            for (String v : e.getValue()) {
                // A value listed in several groups ends up under the last of them, because each
                // later put overwrites the earlier one.
                valueToGroup.put(v, e.getKey());
            }
        }
        CubeLinkedHashMap result = new CubeLinkedHashMap();
        for (Object o : valueMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // For example, with groups {"A":["x","y"]} and a valueMap of x→r1, y→r2 and z→r3, the
            // result is A→(r1 OR r2) and z→r3. Keys are ordered by their first appearance in
            // valueMap.
            String name = valueToGroup.containsKey(entry.getKey()) ? valueToGroup.get(entry.getKey()) : (String) entry.getKey();
            GroupValueIndex gvi = (GroupValueIndex) result.get(name);
            // The first index for a name is stored as it is; each later index for the same name is
            // combined with it by OR.
            result.put(name, gvi == null ? entry.getValue() : gvi.OR((GroupValueIndex) entry.getValue()));
        }
        return result;
    }

    /**
     * 组名对应的值；不是组名时就是这个值本身
     */
    public Set createFilterValueSet(String value, StringColumnKey key) {
        Set set = new HashSet();
        // With the groups above, "A" gives {x, y} and "z" gives {z}.
        if (groups.containsKey(value)) {
            set.addAll(groups.get(value));
        } else {
            set.add(value);
        }
        return set;
    }

    public Object clone() {
        StringGroup group = new StringGroup();
        for (Map.Entry<String, List<String>> e : groups.entrySet()) {
            // Copies each value list, so editing the clone's values leaves this group untouched.
            group.groups.put(e.getKey(), new ArrayList<String>(e.getValue()));
        }
        return group;
    }

    public boolean equals(Object o) {
        return o instanceof StringGroup && groups.equals(((StringGroup) o).groups);
    }

    public int hashCode() {
        return groups.hashCode();
    }
}
