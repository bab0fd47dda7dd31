/*
 * Reads sorted, duplicate-free strings from a mapped file and finds many keys' positions at once
 * through ArrayLookupHelper. The search covers positions 0 to count - 1. It compares with
 * BIConstant's ascending string comparator rather than String.compareTo, so lookups follow that
 * ordering.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.data.BIConstant;

import java.io.File;

/**
 * 读取SortNIOWriteStringList写的有序不重复值
 */
public class SortNIOReadStringList {

	private StringReadMappedList list;
	private int count;

	public SortNIOReadStringList(File file, long count, int columnLength) {
		this.list = new StringReadMappedList(file, columnLength);
		// The long count is narrowed to int, as lookups index by int.
		this.count = (int) count;
	}

	public String get(int index) {
		return list.get(index);
	}

	/**
	 * 每个值的位置，不存在的为-1
	 */
	public int[] indexOf(String[] keys) {
		return ArrayLookupHelper.lookup(keys, new ArrayLookupHelper.Lookup<String>() {
			public int minIndex() {
				return 0;
			}

			public int maxIndex() {
				return count - 1;
			}

			public String lookupByIndex(int index) {
				return get(index);
			}

			public int compare(String o1, String o2) {
				return BIConstant.COMPARATOR.STRING.ASC_STRING_CC.compare(o1, o2);
			}
		});
	}

	public void clear() {
		list.clear();
	}
}
