/*
 * Exposes a stored column of number keys and their group indexes as a read-only map view. get
 * resolves many keys in one indexOf call. entrySet and previousEntrySet return views whose
 * iterators walk positions forwards and backwards, and each entry reads its key and index only
 * when asked. The two readers are the only shared state, and size and every view depend on them.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.SortNIOReadDoubleList;
import com.fr.bi.cube.engine.io.read.GroupValueIndexArrayReader;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Read view that pairs keys in sortedKeys with group indexes in indexs by position: the key at i
 * owns indexs.get(i).
 */
public class NumberReadGroupMap implements CubeIndexGetter<Double> {

	/**
	 * Holds the key at each position; indexOf maps keys back to those positions.
	 */
	private SortNIOReadDoubleList sortedKeys;
	private GroupValueIndexArrayReader indexs;

	/**
	 * Created once per map, so repeated entrySet or previousEntrySet calls return the same view
	 * object.
	 */
	private CSet ascSet = new CSet(true);
	private CSet descSet = new CSet(false);

	protected NumberReadGroupMap() {

	}

	public NumberReadGroupMap(SortNIOReadDoubleList sortedKeys, GroupValueIndexArrayReader indexs) {
		this.sortedKeys = sortedKeys;
		this.indexs = indexs;
	}

	/**
	 * Counts group indexes rather than keys; the pairing by position relies on both readers having
	 * the same length.
	 */
	public int size() {
		return indexs.size();
	}

	public Double[] createKey(int length) {
		return new Double[length];
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public Double getKey(int index) {
		return sortedKeys.get(index);
	}

	@Override
	public GroupValueIndex getGroupValueIndex(int index) {
		return indexs.get(index);
	}
	/**
	 * Slot i matches keys[i]; a position of -1 from indexOf means the key is absent and leaves
	 * that slot null, and the array always has keys.length slots.
	 */
	public GroupValueIndex[] get(Double[] keys) {
		int[] indexs = sortedKeys.indexOf(keys);
		GroupValueIndex[] gvis = new GroupValueIndex[keys.length];
		for (int i = 0; i < indexs.length; i++) {
			gvis[i] = indexs[i] != -1 ? this.indexs.get(indexs[i]) : null;
		}
		return gvis;
	}

	/**
	 * Releases both readers; the views and entries read through them, so none of them should be
	 * used afterwards.
	 */
	public void clear() {
		this.sortedKeys = null;
		this.indexs = null;
	}

	public Set entrySet() {
		return ascSet;
	}

	public Set previousEntrySet() {
		return descSet;
	}

	private class CSet implements Set, Serializable {

		private static final long serialVersionUID = 4997766453504383192L;
		private boolean asc = false;

		private CSet(boolean asc) {
			this.asc = asc;
		}

		public int size() {
			return NumberReadGroupMap.this.size();
		}

		public boolean isEmpty() {
			return size() == 0;
		}

		/**
		 * Any Number is converted to a double before lookup, so Integer 3 finds the key 3.0;
		 * non-numbers return false.
		 */
		public boolean contains(Object o) {
			if (o instanceof Number) {
				return NumberReadGroupMap.this.sortedKeys.indexOf(new Double[] { ((Number) o).doubleValue() })[0] > -1;
			}
			return false;
		}

		public Iterator iterator() {
			if (asc) {
				return new CIterator();
			} else {
				return new DIterator();
			}
		}

		public Object[] toArray() {
			return null;
		}

		public Object[] toArray(Object[] a) {
			return null;
		}

		public boolean add(Object o) {
			return false;
		}

		public boolean remove(Object o) {
			return false;
		}

		public boolean containsAll(Collection c) {
			return false;
		}

		public boolean addAll(Collection c) {
			return false;
		}

		public boolean retainAll(Collection c) {
			return false;
		}

		public boolean removeAll(Collection c) {
			return false;
		}

		public void clear() {

		}

	}

	/**
	 * Keeps only a position, so getKey and getValue read from the readers each time they are
	 * called; setValue changes nothing and returns null.
	 */
	private class CEnty implements Map.Entry {

		private int index;

		public CEnty(int index) {
			this.index = index;
		}

		public Object getKey() {
			return NumberReadGroupMap.this.getKey(index);
		}

		public Object getValue() {
			return NumberReadGroupMap.this.getGroupValueIndex(index);
		}

		public Object setValue(Object value) {
			return null;
		}

	}

	/**
	 * Yields positions 0 up to size() - 1 and checks size() again on every hasNext.
	 */
	private class CIterator implements Iterator {
		private int c_index = 0;

		public CIterator() {
		}

		public boolean hasNext() {
			return this.c_index < size();
		}

		public Object next() {
			return new CEnty(c_index++);
		}

		public void remove() {
		}

	}

	private class DIterator implements Iterator {
		/**
		 * Captures size() when the iterator is created and yields positions from size() - 1 down
		 * to 0.
		 */
		private int c_index = size();

		public DIterator() {
		}

		public boolean hasNext() {
			return this.c_index > 0;
		}

		public Object next() {
			return new CEnty(--c_index);
		}

		public void remove() {
		}

	}

}
