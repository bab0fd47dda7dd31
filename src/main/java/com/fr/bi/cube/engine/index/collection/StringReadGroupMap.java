/*
 * Presents a stored column of string keys and their group indexes as a read-only map. Batch
 * lookups turn keys into positions through the sorted key reader and fetch the index at each
 * position. Two iterable views walk those positions in rising or falling order, and each entry
 * looks up its key and index only when read. Everything rests on the two readers passed to the
 * constructor, which clear drops.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.io.read.GroupValueIndexArrayReader;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Read view that pairs keys in sortedKeys with group indexes in values by position: the key at i
 * owns values.get(i).
 */
public class StringReadGroupMap implements CubeIndexGetter<String> {

	/**
	 * Supplies the key for each position and the positions for a batch of keys.
	 */
	private SortNIOReadStringList sortedKeys;

	/**
	 * Group index at each position, paired with the key at the same position.
	 */
	private GroupValueIndexArrayReader values;

	/**
	 * Both views are built once with the map and shared by every caller of entrySet or
	 * previousEntrySet.
	 */
	private CSet asc = new CSet(true);
	private CSet desc = new CSet(false);

	public StringReadGroupMap() {

	}

	public StringReadGroupMap(SortNIOReadStringList sortedKeys, GroupValueIndexArrayReader values) {
		this.sortedKeys = sortedKeys;
		this.values = values;
	}

	/**
	 * Size follows the index reader, not the key reader.
	 */
	public int size() {
		return values.size();
	}

	public String[] createKey(int length) {
		return new String[length];
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * Each result slot corresponds to the key at the same index; a key that indexOf reports as -1
	 * gets null, so callers must check each slot.
	 */
	public GroupValueIndex[] get(String[] keys) {
		int[] indexs = sortedKeys.indexOf(keys);
		GroupValueIndex[] gvis = new GroupValueIndex[keys.length];
		for (int i = 0; i < indexs.length; i++) {
			gvis[i] = indexs[i] != -1 ? values.get(indexs[i]) : null;
		}
		return gvis;
	}

	/**
	 * After this both readers are gone, and size, get and every view that reads through them
	 * cannot be served.
	 */
	public void clear() {
		this.sortedKeys = null;
		this.values = null;
	}

	public Set entrySet() {
		return asc;
	}

	public Set previousEntrySet() {
		return desc;
	}

	/**
	 * Reads the key straight from the reader at this position, with no caching.
	 */
	public String getKey(int index) {
		return sortedKeys.get(index);
	}

	public GroupValueIndex getGroupValueIndex(int index) {
		return values.get(index);
	}
	private class CSet implements Set, Serializable {

		private static final long serialVersionUID = -6242597408050190893L;
		private boolean asc = false;

		private CSet(boolean asc) {
			this.asc = asc;
		}

		public int size() {
			return StringReadGroupMap.this.size();
		}

		public boolean isEmpty() {
			return size() == 0;
		}

		public boolean contains(Object o) {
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
	 * Stores just a position; key and value are fetched from the map's readers on each call, and
	 * setValue ignores its argument and returns null.
	 */
	private class CEntry implements Map.Entry {

		private int index;

		public CEntry(int index) {
			this.index = index;
		}

		public Object getKey() {
			return StringReadGroupMap.this.getKey(index);
		}

		public Object getValue() {
			return StringReadGroupMap.this.getGroupValueIndex(index);
		}

		public Object setValue(Object value) {
			return null;
		}

	}

	/**
	 * Walks positions upwards from 0 and compares against size() on each hasNext call.
	 */
	private class CIterator implements Iterator {
		private int c_index = 0;

		public CIterator() {
		}

		public boolean hasNext() {
			return this.c_index < size();
		}

		public Object next() {
			return new CEntry(c_index++);
		}

		public void remove() {
		}

	}

	private class DIterator implements Iterator {
		/**
		 * Starts from the size at the moment iterator() is called and counts down, handing out
		 * size() - 1 first and 0 last.
		 */
		private int d_index = size();

		public DIterator() {
		}

		public boolean hasNext() {
			return this.d_index > 0;
		}

		public Object next() {
			return new CEntry(--d_index);
		}

		public void remove() {
		}

	}

}
