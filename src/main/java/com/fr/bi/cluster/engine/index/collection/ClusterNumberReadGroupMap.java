/*
 * Exposes the groups of one numeric column of a cube table as an index getter whose data is loaded
 * through BIClusterUtils from the address BIClusterStatusManager gives for the table. The group
 * count is fetched once in the constructor. Each key and group value index is fetched on demand by
 * position. The isGenerating flag, fixed at construction, is passed to every load and selects the
 * loader used by get. entrySet and previousEntrySet return views that walk positions upward or
 * downward, building an entry per position without caching anything.
 */
package com.fr.bi.cluster.engine.index.collection;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.BIClusterStatusManager;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeGeneratingTableIndexLoader;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeIndexGetter;
import com.fr.bi.cube.engine.index.loader.CubeTILoader;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 给数字分组用的分组表
 *
 */
public class ClusterNumberReadGroupMap implements CubeIndexGetter<Double> {

    private BITableRelation[] relationList;

    private int columnIndex;

    private BITableKey table;

    /**
     * Set once in the constructor; it chooses the generating or reading loader in get and is
     * forwarded to every group size, key and index load.
     */
    private boolean isGenerating;
    /**
     * Captured once at construction, so size() and both iterators keep using this count even if
     * the remote group count changes later.
     */
    private int size;
    /**
     * Both views are built once and reused. Each holds only a direction and reads size and entries
     * from the outer map on every use.
     */
    private CSet ascSet = new CSet(true);

    private CSet descSet = new CSet(false);

    public ClusterNumberReadGroupMap(boolean isGeneratingCube, BITableKey key, BITableRelation[] relationList, int index) {
        this.table = key;
        this.relationList = relationList;
        this.columnIndex = index;
        this.isGenerating = isGeneratingCube;
        this.setSize();
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Double[] createKey(int rows) {
        return new Double[rows];
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public GroupValueIndex[] get(Double[] keys) {

        // The loader is picked on each call; get resolves all keys in one batch through the
        // loader's table index instead of the per-position loads used by getKey and
        // getGroupValueIndex.
        CubeTILoader loader = null;
        if (isGenerating) {
            loader = ClusterCubeGeneratingTableIndexLoader.getInstance();
        } else {
            loader = ClusterCubeReadingTableIndexLoader.getInstance();
        }
        return loader.getTableIndex(table).getIndices(relationList, columnIndex, keys);
    }

    /**
     * The map holds no group data of its own, so there is nothing to release here.
     */
    public void clear() {

    }

    @Override
    public Set entrySet() {
        return ascSet;
    }


    public Set previousEntrySet() {
        return descSet;
    }

    /**
     * A failure while loading the size is thrown, so an unreachable node does not read as an
     * empty group.
     */
    private void setSize() {
        try {
            // The table address is looked up from BIClusterStatusManager at this point, so the
            // size comes from wherever the table is registered at construction time.
            this.size = BIClusterUtils.loadGroupSizeFromSlave(BIClusterStatusManager.getInstance().getTableIP(table), table, columnIndex, isGenerating);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public Double getKey(int index) {
        // A failed remote lookup is thrown, like a failed size.
        try {
            // The cast sits inside the try, so a key that is not a Double also leaves as a wrapped
            // RuntimeException.
            return (Double) BIClusterUtils.loadGroupKeyFromSlave(BIClusterStatusManager.getInstance().getTableIP(table), table, relationList, columnIndex, index, isGenerating);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public GroupValueIndex getGroupValueIndex(int index) {
        try {
            return BIClusterUtils.loadGroupGviFromSlave(BIClusterStatusManager.getInstance().getTableIP(table), table, relationList, columnIndex, index, isGenerating);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Position-backed view rather than a stored collection; only size, isEmpty and iterator
     * reflect the groups, while the other members answer fixed values.
     */
    private class CSet implements Set, Serializable {

        private static final long serialVersionUID = 4997766453504383192L;

        private boolean asc;

        private CSet(boolean asc) {
            this.asc = asc;
        }

        @Override
        public int size() {
            return ClusterNumberReadGroupMap.this.size();
        }

        @Override
        public boolean isEmpty() {
            return size() == 0;
        }

        @Override
        public boolean contains(Object o) {
            return false;
        }

        @Override
        public Iterator iterator() {
            // Every call starts a fresh iterator, so a view can be walked many times; asc walks
            // from position 0 up, otherwise from the last position down.
            return asc ? new CIterator() : new DIterator();
        }

        @Override
        public Object[] toArray() {
            return null;
        }

        @Override
        public Object[] toArray(Object[] a) {
            return null;
        }

        @Override
        public boolean add(Object o) {
            return false;
        }

        @Override
        public boolean remove(Object o) {
            return false;
        }

        @Override
        public boolean containsAll(Collection c) {
            return false;
        }

        @Override
        public boolean addAll(Collection c) {
            return false;
        }

        @Override
        public boolean retainAll(Collection c) {
            return false;
        }

        @Override
        public boolean removeAll(Collection c) {
            return false;
        }

        @Override
        public void clear() {

        }
    }


    private class CIterator implements Iterator {

        private int c_index = 0;

        @Override
        public boolean hasNext() {
            // With size 3 the walk yields positions 0, 1 and 2, and hasNext turns false once
            // c_index reaches 3; with size 0 it yields nothing.
            return c_index < size();
        }

        @Override
        public Object next() {
            // The entry stores only the position; its key and value are loaded when read, so
            // reading either twice makes two loads.
            return new CEnty(c_index++);
        }

        @Override
        public void remove() {

        }
    }

    private class DIterator implements Iterator {

        /**
         * Starts one past the last position and pre-decrements in next, so with size 3 it yields
         * 2, 1 and 0.
         */
        private int c_index = ClusterNumberReadGroupMap.this.size();

        @Override
        public boolean hasNext() {
            return c_index > 0;
        }

        @Override
        public Object next() {
            return new CEnty(--c_index);
        }

        @Override
        public void remove() {

        }
    }

    private class CEnty implements Map.Entry {

        private int index;

        public CEnty(int index) {
            this.index = index;
        }

        @Override
        public Object getKey() {
            return ClusterNumberReadGroupMap.this.getKey(index);
        }

        @Override
        public Object getValue() {
            return ClusterNumberReadGroupMap.this.getGroupValueIndex(index);
        }

        @Override
        public Object setValue(Object value) {
            // Entries are read-only; setValue leaves the group unchanged and returns null.
            return null;
        }
    }
}
