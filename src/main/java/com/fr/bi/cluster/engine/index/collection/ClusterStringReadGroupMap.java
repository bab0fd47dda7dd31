/*
 * Exposes the groups of one string column of a cube table as an index getter whose contents are
 * loaded through BIClusterUtils from the address BIClusterStatusManager reports for the table. The
 * constructor loads the group count once. Keys and group value indexes are loaded per position
 * only when asked for. The isGenerating flag chooses the loader for batch lookups in get and is
 * handed to each positional load. The asc and desc views turn positions into entries, walking
 * upward or downward, and keep no data.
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
 * 给字符串分组用的分组表
 *
 */
public class ClusterStringReadGroupMap implements CubeIndexGetter<String> {

    private BITableRelation[] relationList;

    private int columnIndex;

    private BITableKey table;

    /**
     * Fixed at construction; it decides between the generating and reading loaders and travels
     * with every remote load so all lookups use the same mode.
     */
    private boolean isGenerating;

    /**
     * Both views are shared for the life of the map. They store only a direction and ask the outer
     * map for size and entries each time.
     */
    private CSet asc = new CSet(true), desc = new CSet(false);

    /**
     * Loaded once by setSize in the constructor; size(), isEmpty and both iterators rely on this
     * value and never reload it.
     */
    private int size;

    public ClusterStringReadGroupMap(boolean isGeneratingCube, BITableKey key, BITableRelation[] relationList, int index) {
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
    public String[] createKey(int rows) {
        return new String[rows];
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public GroupValueIndex[] get(String[] keys) {
        // The loader choice repeats on every call; the whole key array is resolved at once through
        // the loader's table index, not through the per-position loads below.
        CubeTILoader loader = null;
        if (isGenerating) {
            loader = ClusterCubeGeneratingTableIndexLoader.getInstance();
        } else {
            loader = ClusterCubeReadingTableIndexLoader.getInstance();
        }
        return loader.getTableIndex(table).getIndices(relationList, columnIndex, keys);
    }

    /**
     * There is no locally held group data, so clearing has nothing to drop.
     */
    public void clear() {

    }

    @Override
    public Set entrySet() {
        return asc;
    }


    public Set previousEntrySet() {
        return desc;
    }

    @Override
    public String getKey(int index) {
        // Because the String cast is inside the try, a key of another type is wrapped in a
        // RuntimeException too.
        try {
            // A remote failure is thrown, so a failed fetch is not read as a missing key.
            return (String) BIClusterUtils.loadGroupKeyFromSlave(BIClusterStatusManager.getInstance().getTableIP(table), table, relationList, columnIndex, index, isGenerating);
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
     * If the size cannot be loaded, construction fails rather than the map reading as empty.
     */
    private void setSize() {
        try {
            // The table address is read when the map is constructed, so the count reflects the
            // node registered for the table at that moment.
            this.size = BIClusterUtils.loadGroupSizeFromSlave(BIClusterStatusManager.getInstance().getTableIP(table), table, columnIndex, isGenerating);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A view over positions, not stored elements. Only size, isEmpty and iterator describe the
     * groups; the remaining members return fixed answers.
     */
    private class CSet implements Set, Serializable {

        private static final long serialVersionUID = -6242597408050190893L;

        private boolean asc;

        private CSet(boolean asc) {
            this.asc = asc;
        }

        @Override
        public int size() {
            return ClusterStringReadGroupMap.this.size();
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
            // A new iterator per call lets the same view be walked repeatedly; asc walks up from
            // position 0, otherwise down from the last position.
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
            // Example: with size 2 the walk yields positions 0 and 1, then stops when c_index
            // reaches 2; an empty map yields no entries.
            return c_index < size();
        }

        @Override
        public Object next() {
            // Only the position is kept in the entry, so its key and group index are fetched when
            // read, and each read makes a new request.
            return new CEntry(c_index++);
        }

        @Override
        public void remove() {

        }
    }

    private class DIterator implements Iterator {

        /**
         * Starts one past the last position and pre-decrements in next, so size 2 yields 1 then 0,
         * and stops at 0.
         */
        private int d_index = ClusterStringReadGroupMap.this.size();

        @Override
        public boolean hasNext() {
            return d_index > 0;
        }

        @Override
        public Object next() {
            return new CEntry(--d_index);
        }

        @Override
        public void remove() {

        }
    }

    private class CEntry implements Map.Entry {

        private int index;

        public CEntry(int index) {
            this.index = index;
        }

        @Override
        public Object getKey() {
            return ClusterStringReadGroupMap.this.getKey(index);
        }

        @Override
        public Object getValue() {
            return ClusterStringReadGroupMap.this.getGroupValueIndex(index);
        }

        @Override
        public Object setValue(Object value) {
            // Entries cannot be written; setValue leaves the group unchanged and returns null.
            return null;
        }
    }
}
