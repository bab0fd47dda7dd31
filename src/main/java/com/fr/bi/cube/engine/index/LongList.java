/*
 * Growable list of primitive long values held in an array, so values are stored without boxing;
 * add appends, get reads by position and size counts the values stored. add calls ensureCapacity
 * before each write, so the array grows only when it is full.
 */
package com.fr.bi.cube.engine.index;

import java.io.Serializable;

/**
 * 长整型数组List,
 * 容量可调
 */
public class LongList implements Cloneable, Serializable {

	private static final long serialVersionUID = -1530925447706457394L;

	// 数组缓冲
	private long[] data;
	// 数据的元素个数
	private int size = 0;

	/**
	 * 构造一个初始容量为8的LongList
	 */
	public LongList() {
		this(8);
	}

	/**
	 * 构造一个指定初始容量大小的LongList
	 * @param capacity 容量
	 */
	public LongList(int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException("Illegal Capacity: " + capacity);
		}
		this.data = new long[capacity];
	}

	/**
	 * 返回这个list中指定 index 的元素.
	 * @param index 需要访问元素在list中的位置
	 * @return 位于该数组List的index位置的元素
	 */
	public long get(int index) throws ArrayIndexOutOfBoundsException {
		// Only the upper bound is checked here; a negative index fails on the array access itself.
		if (index >= this.size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return this.data[index];
	}

	/**
	 * 把元素增加到list中
	 * @param v 添加的元素.
	 */
	public void add(long v) {
		this.ensureCapacity(this.size + 1);
		this.data[this.size++] = v;
	}

	/**
	 * 返回LongList的元素个数
	 */
	public int size() {
		return this.size;
	}

	/**
	 * 确保LongList容量 minCapacity
	 */
	private void ensureCapacity(int minCapacity) {
		int oldCapacity = this.data.length;
		if (minCapacity > oldCapacity) {
			long[] oldData = this.data;
			// Grows by half plus one, e.g. 8 becomes 13 and 0 becomes 1; minCapacity is used if
			// that is still too small.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			this.data = new long[newCapacity];
			// Only the first size slots are copied, as the rest hold no values yet.
			System.arraycopy(oldData, 0, this.data, 0, size);
		}
	}
}
