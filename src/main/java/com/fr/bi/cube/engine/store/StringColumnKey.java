/*
 * Describes a string column used as a cube key, carrying a sort type, an optional custom order
 * list (sortReg) and an optional StringGroup. createValueMapIterator gets the column's value map
 * from CubeIndexLoader. It then either walks that map backwards, copies it into a CubeTreeMap
 * ordered by a comparator, or passes it through the group and re-sorts the result. getComparator
 * and the inner SortRegComparator read the same sortReg field. equals and hashCode include sortReg
 * and group, so keys that differ only in these are distinct.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.CubeTreeMap;
import com.fr.bi.cube.engine.index.collection.StringReadGroupMap;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.group.StringGroup;
import com.fr.general.ComparatorUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StringColumnKey extends BIFieldColumnKey {
    private static final long serialVersionUID = -1060799170869354224L;
    /**
     * Rank list for sort type 2: a value's position here is its rank, and unlisted values rank
     * after every listed one. SortRegComparator reads this field at each compare, so setReg also
     * changes the order of comparators already handed out.
     */
    private String[] sortReg;
    /**
     * When null or a null group, values are iterated and filtered one by one without grouping.
     */
    private StringGroup group;


    public StringColumnKey(ColumnKey parent, int sortType, String[] sortReg, StringGroup group) {
        super(parent, sortType);
        setReg(sortReg);
        this.group = group;
    }

    public void setReg(String[] sortReg) {
        this.sortReg = sortReg;
    }

    @Override
    public boolean isFilterByNoneValue() {
        return group == null || group.isNullGroup();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + CubeUtils.hashCode(sortReg);
        return prime * result
                + ((group == null) ? 0 : group.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        StringColumnKey other = (StringColumnKey) obj;
        if (!Arrays.equals(sortReg, other.sortReg))
            return false;
        if (!ComparatorUtils.equals(group, other.group))
            return false;
        return true;
    }

    @Override
    public Iterator createValueMapIterator(BITableKey key) {
        //groupMap是先做好了排序的
        CubeCollectionGetter map = (CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup(this, key);
        if (group == null || group.isNullGroup()) {
            // 1: 降序, 2: 自定义排序
            if (getSortType() == 1) {
                // The ungrouped map for descending order is cast to StringReadGroupMap so its
                // entries can be read in reverse.
                StringReadGroupMap groupMap = (StringReadGroupMap) map;
                //倒序遍历即为降序
                return groupMap == null ? null : groupMap.previousEntrySet().iterator();
            } else if (getSortType() == 2) {
                // Re-sorts by custom rank, e.g. sortReg {"b","a"} turns loaded order a, b, c into
                // b, a, c.
                CubeTreeMap newMap = new CubeTreeMap(new SortRegComparator());
                for (Object o : map.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    newMap.put(entry.getKey(), entry.getValue());
                }
                map = newMap;
            }
            // Any other sort type, including 0, keeps the order the loader produced.
            return map == null ? null : map.entrySet().iterator();
        } else {
            // Keys of the grouped map come from the group, so each known sort type copies the
            // entries into a fresh tree map with the matching comparator, and any other type keeps
            // the group's own order.
            CubeCollectionGetter groupMap = group.createGroupedMap(map);
            // 0: 升序, 1: 降序, 2: 自定义排序
            if (getSortType() == 0) {
                CubeTreeMap newMap = new CubeTreeMap(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
                for (Object o : groupMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    newMap.put(entry.getKey(), entry.getValue());
                }
                groupMap = newMap;
            } else if (getSortType() == 1) {
                CubeTreeMap newMap = new CubeTreeMap(BIConstant.COMPARATOR.STRING.DESC_STRING_CC);
                for (Object o : groupMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    newMap.put(entry.getKey(), entry.getValue());
                }
                groupMap = newMap;
            } else if (getSortType() == 2) {
                CubeTreeMap newMap = new CubeTreeMap(new SortRegComparator());
                for (Object o : groupMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    newMap.put(entry.getKey(), entry.getValue());
                }
                groupMap = newMap;
            }
            return groupMap == null ? null : groupMap.entrySet().iterator();
        }
    }

    /**
     * Without effective grouping the filter set holds only the given value; otherwise the group
     * builds the set from the value and this key.
     */
    public Set createFilterValueSet(String value) {
        Set set = null;
        if (group == null || group.isNullGroup()) {
            set = new HashSet();
            set.add(value);
        } else {
            set = group.createFilterValueSet(value, this);
        }
        return set;
    }

    @Override
    public Comparator getComparator() {
        // Types 0 and 1 return the shared ascending and descending string comparators; every other
        // type gets a new custom-rank comparator.
        if (getSortType() == 0) {
            return BIConstant.COMPARATOR.STRING.ASC_STRING_CC;
        } else if (getSortType() == 1) {
            return BIConstant.COMPARATOR.STRING.DESC_STRING_CC;
        } else {
            return new SortRegComparator();
        }
    }

    @Override
    public Object clone() {
        // Group and sortReg are copied, so edits to one key's array or group do not reach the
        // other.
        StringColumnKey key = (StringColumnKey) super.clone();
        if (group != null) {
            key.group = (StringGroup) group.clone();
        }
        if (sortReg != null) {
            key.sortReg = sortReg.clone();
        }
        return key;
    }

    /**
     * 按值在sortReg中的位置比较，不在其中的排在最后
     */
    private class SortRegComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // With no rank list every comparison reports the first argument as smaller.
            if (sortReg == null) {
                return -1;
            }
            // Example with sortReg {"b","a"}: "b" gives 0, "a" gives 1, "c" gives 2, so order is
            // b, a, c, and any two unlisted values tie.
            return ComparatorUtils.compare(getIndex(o1), getIndex(o2));
        }

        /**
         * Linear scan; a value that is not found gets sortReg.length, which places it after every
         * listed value.
         */
        protected int getIndex(Object o) {
            int len = sortReg.length;
            for (int i = 0; i < len; i++) {
                if (ComparatorUtils.equals(o, sortReg[i])) {
                    return i;
                }
            }
            return len;
        }
    }


}
