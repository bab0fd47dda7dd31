package com.fr.bi.cube.engine.index;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 双精度数组List,
 * 容量可调
 */
public class DoubleList implements Cloneable, Serializable {

	private static final long serialVersionUID = 5003611366362745245L;

	// 数组缓冲
	private double[] data;
	// 数据的元素个数
	private int size = 0;

	/**
	 * 构造一个初始容量为8的DoubleList
	 */
	public DoubleList() {
		// Growable list of primitive doubles without boxing. Only the first size slots of data are
		// elements.
		this(8);
	}
	
	/**
	 * 构造一个指定初始容量大小的DoubleList
	 * @param capacity 容量
	 */
	public DoubleList(int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException("Illegal Capacity: " + capacity);
		}
		this.data = new double[capacity];
	}
	
	/**
	 * 返回这个list中指定 index 的元素. 
	 * @param index 需要访问元素在list中的位置
	 * @return 位于该数组List的index位置的元素
	 * @exception ArrayIndexOutOfBoundsException index 超出范围 (index < 0 || index >= size()).
	 */
	public double get(int index) throws ArrayIndexOutOfBoundsException {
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
	public void set(int index, double v) throws ArrayIndexOutOfBoundsException {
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
	public void add(double v) {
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
	public void add(int index, double v) {
		if (index > this.size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ (this.size));

		ensureCapacity(this.size + 1);
		// Shifts size - index values one slot right. For index == size nothing moves.
		System.arraycopy(this.data, index, this.data, index + 1, size - index);

		this.data[index] = v;
		size = size + 1;
	}
	
	/**
	 * 检查double是否在list中.
	 * 
	 * @param o 需要判断的元素.
	 * @return 返回是否在其中.
	 */
	public boolean contain(double o) {
		return indexOf(o) >= 0;
	}
	
	/**
	 * 查找一个double值在该DoubleList中的位置
	 * @param o 需要查找的元素
	 * @return 需要查找的元素在该数组中的位置
	 */
	public int indexOf(double o) {
		for (int i = 0; i < this.size; i++) {
			// Uses ==, so NaN never matches and 0.0 matches -0.0. indexOf(NaN) is always -1.
			if (this.data[i] == o) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 返回DoubleList的元素个数
	 * @return DoubleList的元素个数
	 */
	public int size() {
		return this.size;
	}
	

	/**
	 * 返回 double 的基本数组
	 */
	public double[] getArray() {
		// Returns the internal buffer itself. Its length is the capacity, so entries past size()
		// are not elements, and writes by the caller change this list.
		return this.data;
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
	 * 删除相同的double
	 * 
	 */
	public void removeEqual() {
		// Keeps first occurrences in order. Every NaN is kept, since NaN never equals itself.
		// clear() drops capacity to 0 before the re-adds.
		double[] oldData = toArray();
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
		// Trimming first keeps stale values past size out of the sort. Arrays.sort puts -0.0
		// before 0.0 and NaN last.
		trimToSize();
		java.util.Arrays.sort(data);
	}

	/**
	 * 清除所有double.
	 * 
	 */
	public void clear() {
		this.data = null;
		this.data = new double[0];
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
	 * 把DoubleList转换为double[].
	 * 
	 */
	public double[] toArray() {
		double[] result = new double[this.size()];
		System.arraycopy(this.data, 0, result, 0, size());
		return result;
	}
	
	

    /**
     * 把一个DoubleList插入当前list中,index为插入的位置
     * @param index 插入的位置,不小于0,不大于size()
     * @param b 待插入的list
     * @return 若插入一个空的list则返回false,否则返回true
     */
	public boolean addAll(int index, DoubleList b) {
		if (index > this.size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ (this.size));
		// The copy is taken before data moves, so passing this list as b inserts its old contents.
		double[] a = b.toArray();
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
	 * 将一个DoubleList插入当前list末尾
	 * @param b DoubleList
	 * @return 如果DoubleList为空返回false,否则返回true
	 */
	public boolean addAll(DoubleList b) {
		double[] a = b.toArray();

		int numNew = a.length;
		ensureCapacity(size + numNew);
		System.arraycopy(a, 0, data, this.size, numNew);
		this.size += numNew;
		return numNew != 0;
	}
	
	/**
	 * 判断2个DoubleList是否相等,若相等则返回ture
	 * @param obj Object
	 * @return 判断结果
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof DoubleList)) {
			return false;
		}
		DoubleList another = (DoubleList) obj;
		if (this.size != another.size) {
			return false;
		}
		for (int i = 0; i < this.size; i++) {
			// Compares with !=, so a list holding NaN is not equal to any list, itself included.
			if (this.data[i] != another.data[i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 克隆方法,深拷贝
	 * @return 返回DoubleList
	 * @exception CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone shares the data array. clear() gives the clone its own array before copying.
		DoubleList clone = (DoubleList) super.clone();
		clone.clear();
		for (int i = 0; i < this.size(); i++) {
			clone.add(get(i));
		}
		return clone;
	}
	
	
	/**
	 * 输出DoubleList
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
	 * 确保DoubleList容量 minCapacity
	 * 
	 * @param minCapacity 最小的容量
	 */
	private void ensureCapacity(int minCapacity) {
		int oldCapacity = this.data.length;
		if (minCapacity > oldCapacity) {
			double[] oldData = this.data;
			// Grows by half plus one: 8 to 13 to 20, and 0 to 1. A larger minCapacity is used
			// directly.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			this.data = new double[newCapacity];
			System.arraycopy(oldData, 0, this.data, 0, size);
		}
	}
	
	/**
	 * 把一个double数组直接转换为DoubleList
	 * @param d double[]
	 * @return DoubleList
	 */
	public static DoubleList asList(double[] d) {
		if (d == null)
			throw new NullPointerException();
		DoubleList list = new DoubleList();
		// Wraps the caller's array without copying. set() writes into it until growth reallocates.
		list.data = d;
		list.size = list.data.length;
		return list;
	}
	
	/**
	 * 排序的方法是直接引用的arrays.class中sort方法
	 * 对list元素的副本排序后用它替换list的成员数组
	 * @param list DoubleList需要排序的list
	 */
	public static void sort(DoubleList list) {
		double[] array = list.toArray();
		Arrays.sort(array);
		list.data = array;
	}
	
	/**
	 * 将二个double数组取并集,返回值是一个数组
	 * @param a 需要取并集的数组
	 * @param b 需要取并集的数组
	 * @return 并集
	 */
	public static double[] unionArray(double[] a, double[] b) {
        double[] _a = null;
        double[] _b = null;
        // If both inputs are null, null is returned. If only one is null, an unsorted copy of the
        // other is returned with its duplicates kept.
        if (a == null) {
                if (b == null) {
                        return b;
                } else {
                        return b.clone();
                }
        } else {
                if (b == null) {
                        return a.clone();
                }
                else{
                        // Copies are sorted, so the caller's arrays keep their order.
                        _a = a.clone();
                        _b = b.clone();
                }
        }
        Arrays.sort(_a);
        Arrays.sort(_b);
        DoubleList l = new DoubleList();
        int i = 0;
        int j = 0;
        // Sorted merge in the order Arrays.sort gives (NaN last, equal to NaN). A value present in
        // both arrays is emitted once per matched pair, and duplicates inside one array stay.
        // Example: [3,1,3] and [3,2] give [1,2,3,3].
        while (i < _a.length || j < _b.length) {
                if (i == _a.length) {
                        l.add(_b[j++]);
                } else if (j == _b.length) {
                        l.add(_a[i++]);
                } else if (Double.compare(_a[i], _b[j]) < 0) {
                        l.add(_a[i++]);
                } else if (Double.compare(_a[i], _b[j]) > 0) {
                        l.add(_b[j++]);
                } else {
                        l.add(_b[j]);
                        i++;
                        j++;
                }
        }    
        
        return l.toArray();
        
	}
}
