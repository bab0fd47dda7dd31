/*
 * Reads sorted, duplicate-free doubles from a file through DoubleNIOReader, and finds many keys'
 * positions at once through ArrayLookupHelper. The search covers positions 0 to count - 1, with
 * count given by the caller, not read from the file, and compares with Double.compareTo.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;

import java.io.File;

/**
 * 读取SortNIOWriteDoubleList写的有序不重复值
 */
public class SortNIOReadDoubleList {

	private DoubleNIOReader reader;
	private int count;

	public SortNIOReadDoubleList(File file, int count) {
		this.reader = new DoubleNIOReader(file);
		this.count = count;
	}

	public Double get(int index) {
		return reader.get(index);
	}

	/**
	 * 每个值的位置，不存在的为-1
	 */
	public int[] indexOf(Double[] keys) {
		return ArrayLookupHelper.lookup(keys, new ArrayLookupHelper.Lookup<Double>() {
			public int minIndex() {
				return 0;
			}

			public int maxIndex() {
				return count - 1;
			}

			public Double lookupByIndex(int index) {
				return get(index);
			}

			public int compare(Double o1, Double o2) {
				return o1.compareTo(o2);
			}
		});
	}

	public void clear() {
		reader.clear();
	}
}
