/*
 * Reads named numeric ranges from the "group_value" JSON into an array of GroupInfo, so callers
 * can look a group up by name or ask the table index for a map from each group name to its rows.
 * Each call to parseJSON replaces the whole array, so groups from an earlier parse do not survive.
 * Equality and hashing compare the group arrays element by element and in order, so the same
 * groups listed in a different order make unequal objects.
 */
package com.fr.bi.report.data.group;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeLinkedHashMap;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 数字维度的自定义分组：每组一个名字和一个区间。
 * JSON: {"group_value":[{"group_name":..., "range":{"smallSide":{"number":..,"isClosedOnSmallSide":..}|"", "bigSide":{"number":..,"isClosedOnBigSide":..}|""}}]}
 */
public class NumberGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty array rather than null, so isNullGroup, getGroupInfo and createGroupedMap
     * all work before parseJSON has run.
     */
    private GroupInfo[] groups = new GroupInfo[0];

    public void parseJSON(JSONObject jo) throws Exception {
        List<GroupInfo> list = new ArrayList<GroupInfo>();
        // A missing "group_value" gives an empty array, which leaves no groups and makes
        // isNullGroup true.
        JSONArray ja = jo.has("group_value") ? jo.getJSONArray("group_value") : new JSONArray();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject g = ja.getJSONObject(i);
            JSONObject range = g.has("range") ? g.getJSONObject("range") : new JSONObject();
            GroupInfo info = new GroupInfo();
            info.name = g.getString("group_name");
            // A side that is absent or not an object, such as the empty-string form, keeps its
            // infinite default and stays open. A side object without "number" is skipped as well,
            // so its closed flag is ignored.
            Object small = range.has("smallSide") ? range.get("smallSide") : null;
            if (small instanceof JSONObject && ((JSONObject) small).has("number")) {
                info.min = ((JSONObject) small).getDouble("number");
                // The side is closed only when the flag is present and true. For example,
                // {"number":10} gives min 10 with closeMin false, which is the open bound (10, ...
                info.closeMin = ((JSONObject) small).has("isClosedOnSmallSide") && ((JSONObject) small).getBoolean("isClosedOnSmallSide");
            }
            Object big = range.has("bigSide") ? range.get("bigSide") : null;
            if (big instanceof JSONObject && ((JSONObject) big).has("number")) {
                info.max = ((JSONObject) big).getDouble("number");
                info.closeMax = ((JSONObject) big).has("isClosedOnBigSide") && ((JSONObject) big).getBoolean("isClosedOnBigSide");
            }
            list.add(info);
        }
        // Keeps the JSON order. Duplicate names are all kept, but getGroupInfo only ever finds the
        // first of them.
        groups = list.toArray(new GroupInfo[list.size()]);
    }

    public boolean isNullGroup() {
        return groups.length == 0;
    }

    public GroupInfo getGroupInfo(String name) {
        for (GroupInfo info : groups) {
            if (info.name.equals(name)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 组名到目标表行的索引，sortType为1时倒序，否则按分组的顺序
     */
    public CubeLinkedHashMap createGroupedMap(BITableRelation[] relations, int columnIndex, BITableIndex index, int sortType) {
        // The index works out the rows from the ranges. The keys come back in whatever order the
        // returned map iterates, and that order is taken as the group order below.
        Map<String, GroupValueIndex> map = index.createGroupedMap(relations, columnIndex, groups, 0);
        List<String> names = new ArrayList<String>(map.keySet());
        // Only sortType 1 reverses that order; any other value keeps it. Copying the names into a
        // CubeLinkedHashMap fixes the chosen order for callers.
        if (sortType == 1) {
            Collections.reverse(names);
        }
        CubeLinkedHashMap result = new CubeLinkedHashMap();
        for (String name : names) {
            result.put(name, map.get(name));
        }
        return result;
    }

    public boolean equals(Object o) {
        return o instanceof NumberGroup && Arrays.equals(groups, ((NumberGroup) o).groups);
    }

    public int hashCode() {
        return Arrays.hashCode(groups);
    }

    /**
     * 一个分组：名字和区间，min/max不设时为负/正无穷
     */
    public static class GroupInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        /**
         * These defaults leave an unset side unbounded, so a group with neither side set covers
         * every number.
         */
        private double min = Double.NEGATIVE_INFINITY;
        private boolean closeMin;
        private double max = Double.POSITIVE_INFINITY;
        private boolean closeMax;

        public static GroupInfo createGroupInfo(double min, boolean closeMin, double max, boolean closeMax) {
            GroupInfo info = new GroupInfo();
            info.min = min;
            info.closeMin = closeMin;
            info.max = max;
            info.closeMax = closeMax;
            // The name is built from the bounds. For example, createGroupInfo(1, true, 5, false)
            // gives "[1.0,5.0)", because doubles print with ".0".
            info.name = (closeMin ? "[" : "(") + min + "," + max + (closeMax ? "]" : ")");
            return info;
        }

        public static GroupInfo createOneValueGroup(Number value) {
            // Both sides are closed at the same value, so only that value falls in the group. A
            // value of 3 gives the name "[3.0,3.0]".
            return createGroupInfo(value.doubleValue(), true, value.doubleValue(), true);
        }

        public String getName() {
            return name;
        }

        public double getMin() {
            return min;
        }

        public double getMax() {
            return max;
        }

        public boolean getCloseMin() {
            return closeMin;
        }

        public boolean getCloseMax() {
            return closeMax;
        }

        public boolean equals(Object o) {
            if (!(o instanceof GroupInfo)) {
                return false;
            }
            GroupInfo other = (GroupInfo) o;
            return name.equals(other.name) && min == other.min && max == other.max && closeMin == other.closeMin && closeMax == other.closeMax;
        }

        public int hashCode() {
            // Boxes the five fields that equals compares and hashes them in that order.
            return Arrays.hashCode(new Object[]{name, min, max, closeMin, closeMax});
        }
    }
}
