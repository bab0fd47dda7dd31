/*
 * Growable list of primitive ints: values live in data and size counts the slots in use. Appends
 * and inserts grow the array by half plus one when it is full.
 */
package com.fr.bi.cube.engine.index;

import java.io.Serializable;

/**
 * 整型数组List,
 * 容量可调
 */
public class IntList implements Cloneable, Serializable {

	private static final long serialVersionUID = 2380410254950117425L;

	// 数组缓冲
	private int[] data;
	// 数据的元素个数
	private int size = 0;

	/**
	 * 构造一个初始容量为8的IntList
	 */
	public IntList() {
		this(8);
	}

	/**
	 * 构造一个指定初始容量大小的IntList
	 * @param capacity 容量
	 */
	public IntList(int capacity) {
		// Zero is allowed; the first add then grows the array to length 1.
		if (capacity < 0) {
			throw new IllegalArgumentException("Illegal Capacity: " + capacity);
		}
		this.data = new int[capacity];
	}

	/**
	 * 返回这个list中指定 index 的元素.
	 * @param index 需要访问元素在list中的位置
	 * @return 位于该数组List的index位置的元素
	 */
	public int get(int index) throws ArrayIndexOutOfBoundsException {
		// A negative index is not checked here and fails on the array access itself.
		if (index >= this.size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return this.data[index];
	}

	/**
	 * 把元素增加到list中
	 * @param v 添加的元素.
	 */
	public void add(int v) {
		this.ensureCapacity(this.size + 1);
		this.data[this.size++] = v;
	}

	/**
	 * 向指定的位置添加值.
	 * @param index 向指定位置添加值.
	 * @param v 添加的值.
	 */
	public void add(int index, int v) {
		// index may equal size, which appends; the tail from index on moves right one slot before
		// the value is written.
		if (index > this.size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + (this.size));
		ensureCapacity(this.size + 1);
		System.arraycopy(this.data, index, this.data, index + 1, size - index);
		this.data[index] = v;
		size = size + 1;
	}

	/**
	 * 返回IntList的元素个数
	 */
	public int size() {
		return this.size;
	}

	/**
	 * 清除所有int.
	 */
	public void clear() {
		// Drops the buffer, so the next add regrows from length 0.
		this.data = new int[0];
		this.size = 0;
	}

	/**
	 * 把IntList转换为int[].
	 */
	public int[] toArray() {
		// Returns a new array of exactly size elements, not the buffer.
		int[] result = new int[this.size];
		System.arraycopy(this.data, 0, result, 0, size);
		return result;
	}

	/**
	 * 确保IntList容量 minCapacity
	 */
	private void ensureCapacity(int minCapacity) {
		int oldCapacity = this.data.length;
		if (minCapacity > oldCapacity) {
			int[] oldData = this.data;
			// E.g. capacity 8 grows to 13, or to minCapacity if that is larger; only the first
			// size slots are copied.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			this.data = new int[newCapacity];
			System.arraycopy(oldData, 0, this.data, 0, size);
		}
	}
}
