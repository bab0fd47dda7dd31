package com.fr.bi.cube.engine.index;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 字节数组List,
 * 容量可调
 */
public class ByteList implements Cloneable, Serializable {

	private static final long serialVersionUID = -4418095160093972796L;

	// 数组缓冲
	private byte[] data;
	// 数据的元素个数
	private int size = 0;

	/**
	 * 构造一个初始容量为8的ByteList
	 */
	public ByteList() {
		// Growable list of primitive bytes without boxing. Only the first size slots of data are
		// elements.
		this(8);
	}

	/**
	 * 构造一个指定初始容量大小的ByteList
	 * @param capacity 容量
	 */
	public ByteList(int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException("Illegal Capacity: " + capacity);
		}
		this.data = new byte[capacity];
	}

	/**
	 * 返回这个list中指定 index 的元素. 
	 * @param index 需要访问元素在list中的位置
	 * @return 位于该数组List的index位置的元素
	 * @exception ArrayIndexOutOfBoundsException index 超出范围 (index < 0 || index >= size()).
	 */
	public byte get(int index) throws ArrayIndexOutOfBoundsException {
		// Only the upper bound is checked. A negative index fails on the array access with the
		// same exception type.
		if (index >= this.size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}

		return this.data[index];
	}

	/**
	 * 设置这个list中指定 index 的元素的值.
	 * 
	 * @param index 需要修改元素在list中的位置.
	 * @param v 修改的值.
	 * @exception ArrayIndexOutOfBoundsException index 超出范围 (index < 0 || index >= size()).
	 */
	public void set(int index, byte v) throws ArrayIndexOutOfBoundsException {
		if (index >= this.size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}

		this.data[index] = v;
	}

	/**
	 * 把元素增加到list中
	 * 
	 * @param v 添加的元素.
	 */
	public void add(byte v) {
		// 查看list的容量是否需要扩增
		this.ensureCapacity(this.size + 1);

		this.data[this.size++] = v;
	}
	
	/**
	 * 向指定的位置添加值. 
	 * @param index 向指定位置添加值. 
	 * @param v 添加的值.
	 * @exception IndexOutOfBoundsException 位置超出范围
	 */
	public void add(int index, byte v) {
		if (index > this.size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ (this.size));

		ensureCapacity(this.size + 1);
		// Shifts size - index bytes one slot right. For index == size nothing moves.
		System.arraycopy(this.data, index, this.data, index + 1, size - index);

		this.data[index] = v;
		size = size + 1;
	}

	/**
	 * 检查byte是否在list中.
	 * 
	 * @param o 需要判断的元素.
	 * @return 返回是否在其中.
	 */
	public boolean contain(byte o) {
		return indexOf(o) >= 0;
	}

	/**
	 * 查找一个byte值在该ByteList中的位置
	 * @param o 需要查找的元素
	 * @return 需要查找的元素在该数组中的位置
	 */
	public int indexOf(byte o) {
		for (int i = 0; i < this.size; i++) {
			if (this.data[i] == o) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 返回ByteList的元素个数
	 * @return ByteList的元素个数
	 */
	public int size() {
		return this.size;
	}


	/**
	 * 删除list中指定位置的值. 
	 * @param index 删除的位置.
	 */
	public void remove(int index) {
		int numMoved = size - index - 1;
		if (numMoved > 0)
			System.arraycopy(data, index + 1, data, index, numMoved);
		size = size - 1;
	}

	/**
	 * 删除相同的byte
	 * 
	 */
	public void removeEqual() {
		// Keeps the first occurrence of each byte in its original order. clear() drops capacity to
		// 0, so the re-adds grow again from an empty array.
		byte[] oldData = toArray();
		clear();
		for (int i = 0; i < oldData.length; i++) {
			if (!contain(oldData[i])) {
				add(oldData[i]);
			}
		}
	}
	
	/*
	 * 排序
	 */
	public void sort() {
		// Trimming first means Arrays.sort sees only live elements, not stale bytes past size.
		trimToSize();
		java.util.Arrays.sort(data);
	}

	/**
	 * 清除所有byte.
	 * 
	 */
	public void clear() {
		this.data = null;
		this.data = new byte[0];
		this.size = 0;
	}

	/**
	 * 将容量缩减为元素个数.
	 * 
	 */
	public void trimToSize() {
		this.data = toArray();
	}

	/**
	 * 把ByteList转换为byte[].
	 * 
	 */
	public byte[] toArray() {
		byte[] result = new byte[this.size()];
		System.arraycopy(this.data, 0, result, 0, size());
		return result;
	}

    /**
     * 把一个ByteList插入当前list中,index为插入的位置
     * @param index 插入的位置,不小于0,不大于size()
     * @param b 待插入的list
     * @return 若插入一个空的list则返回false,否则返回true
     */
	public boolean addAll(int index, ByteList b) {
		if (index > this.size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ (this.size));
		// The copy is taken before data moves, so passing this list as b inserts its old contents.
		byte[] a = b.toArray();
		int numNew = a.length;
		ensureCapacity(size + numNew);
		int numMoved = size - index;
		if (numMoved > 0)
			System.arraycopy(data, index, data, index + numNew, numMoved);

		System.arraycopy(a, 0, data, index, numNew);
		size += numNew;
		return numNew != 0;
	}

	/**
	 * 将一个ByteList插入当前list末尾
	 * @param b ByteList
	 * @return 如果ByteList为空返回false,否则返回true
	 */
	public boolean addAll(ByteList b) {
		byte[] a = b.toArray();

		int numNew = a.length;
		ensureCapacity(size + numNew);
		System.arraycopy(a, 0, data, this.size, numNew);
		this.size += numNew;
		return numNew != 0;
	}

	/**
	 * 判断2个ByteList是否相等,若相等则返回ture
	 * @param obj Object
	 * @return 判断结果
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ByteList)) {
			return false;
		}
		ByteList another = (ByteList) obj;
		if (this.size != another.size) {
			return false;
		}
		for (int i = 0; i < this.size; i++) {
			// Compares only the first size bytes. Spare capacity is ignored.
			if (this.data[i] != another.data[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 克隆方法,深拷贝
	 * @return 返回ByteList
	 * @exception CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone shares the data array. clear() gives the clone its own array before copying,
		// so later writes stay separate.
		ByteList clone = (ByteList) super.clone();
		clone.clear();
		for (int i = 0; i < this.size(); i++) {
			clone.add(get(i));
		}
		return clone;
	}

	/**
	 * 输出ByteList
	 * @return 输出的String会是这样的样式:[1,2,3...]
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		int mn = this.size();
		for (int i = 0; i < mn; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(get(i));
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * 确保ByteList容量 minCapacity
	 * 
	 * @param minCapacity 最小的容量
	 */
	private void ensureCapacity(int minCapacity) {
		int oldCapacity = this.data.length;
		if (minCapacity > oldCapacity) {
			byte[] oldData = this.data;
			// Grows by half plus one: 8 to 13 to 20, and 0 to 1. A larger minCapacity is used
			// directly.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			this.data = new byte[newCapacity];
			System.arraycopy(oldData, 0, this.data, 0, size);
		}
	}
	
	/**
	 * 把一个byte数组直接转换为ByteList
	 * @param array byte[]
	 * @return ByteList
	 */
	public static ByteList asList(byte[] array) {
		if (array == null)
			throw new NullPointerException();
		ByteList list = new ByteList();
		// Wraps the caller's array without copying. set() writes into it until growth reallocates.
		list.data = array;
		list.size = list.data.length;
		return list;
	}

	/**
	 * 排序的方法是直接引用的arrays.class中sort方法
	 * 对list元素的副本排序后用它替换list的成员数组
	 * @param list ByteList需要排序的list
	 */
	public static void sort(ByteList list) {
		byte[] array = list.toArray();
		Arrays.sort(array);
		// data becomes exactly size long after this.
		list.data = array;
	}
	
}
