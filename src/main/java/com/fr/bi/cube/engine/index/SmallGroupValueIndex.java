/*
 * Stores the rows of one column value as a bitset in a long array, 64 rows per long with the most
 * significant bit first, so row r is bit 63 - (r & 63) of array[r >> 6]. AND, OR and NOT build new
 * indexes, while ORINDEX and addValueByIndex change this one. When the other operand is a
 * LargeGroupValueIndex, the code walks its runs: arrays.get(k) is the long repeated over long
 * positions indexs.get(k) up to indexs.get(k + 1). An IDGroupValueIndex is first turned into such
 * an index. Results may come back as LargeGroupValueIndex all-empty, all-show or sparse forms
 * instead of a new SmallGroupValueIndex.
 */
package com.fr.bi.cube.engine.index;

import com.fr.general.DateUtils;

/**
 * 这个类负责记录列上每个值对应哪些行。
 * 例如列上有4行记录，某个值为k的对应第1和第四行，那么SmallGroupValueIndex 就记录1001，0为false，1为true。
 * 过滤条件的结果同样表示成bitset，和这里的bitset做AND运算。
 * 易言之，GroupValueIndex.AND的操作数是bitset。
 * 对于SmallGroupValueIndex就是long[],也就是64位串。
 */
public class SmallGroupValueIndex implements GroupValueIndex {
	private static final long serialVersionUID = -7735494022451553810L;
	//说到底就是一串bit
	protected long[] array;
	/**
	 * 全部都是空
	 */
	private volatile boolean isAllEmpty;
	/**
	 * 多少个bit
	 */
	private long rowCount;
	/**
	 * Cached result of get1PositionCount, where -1 means not counted yet; a stored 0 is also
	 * recounted on each call.
	 */
	private long onecount = -1;

	@Override
	public long getRowCount() {
		return rowCount;
	}

	public SmallGroupValueIndex(int longSize, long rowCount) {
		//new一个long[]，一次性全new出来，64*longSize个bit的位串
		array = new long[longSize];
		this.rowCount = rowCount;
		// A new array is all zeros, so the flag starts true; addValueByIndex clears it once a
		// non-zero long is written.
		setAllEmpty(true);
	}

	/**
	 * 对Indexs取&
	 * @param idx
	 * @return
	 */
	@Override
	public GroupValueIndex AND(GroupValueIndex idx) {
		//如果代表非空的bitset都是空
		if (isAllEmpty()) {
			//短路计算，加速
			return this;
		}
		if (idx instanceof SmallGroupValueIndex) {
			//另外一个全空，直接返回它
			if (idx.isAllEmpty()) {
				return idx;
			}
			//正常&操作
			SmallGroupValueIndex sidx = (SmallGroupValueIndex) idx;
			long[] array2 = sidx.array;
			int length = array.length;
			int emptyCount = 0;
			SmallGroupValueIndex result = new SmallGroupValueIndex(length, rowCount);
			long[] array3 = result.array;
			// The loop runs over this index's length, so the other array must be at least as long;
			// both are expected to cover the same rows.
			for (int i = 0; i < length; i++) {
				//一个long是64位，一次&处理64个bit
				array3[i] = array[i] & array2[i];
				if (array3[i] == 0) {
					//第i个long全为0
					emptyCount++;
				}
			}
			//如果全0
			if (emptyCount == length) {
				return LargeGroupValueIndex.createAllEmptyIndex(rowCount);
			}
			//超过5/8的long全为0
			if (((float) emptyCount) / length > 5f / 8) {
				//用LargeGroupValueIndex代替之，省空间
				return new LargeGroupValueIndex(array3, rowCount);
			}
			// Reached only when no more than 5/8 of the longs are zero. With 8 longs, 5 zero gives
			// 0.625 and stays small, while 6 zero (0.75) has already returned a
			// LargeGroupValueIndex.
			result.setAllEmpty(emptyCount == length);
			return result;
		} else if (idx instanceof LargeGroupValueIndex) {
			LargeGroupValueIndex lgvi = (LargeGroupValueIndex) idx;
			// ANDing with an all-show index changes nothing, so this same object is returned
			// rather than a copy.
			if (LargeGroupValueIndex.isAllShowLarge(lgvi)) {
				return this;
			} else if (lgvi.isAllEmpty()) {
				return lgvi;
			}
			int length = array.length;
			IntList index = lgvi.indexs;
			LongList arrays = lgvi.arrays;
			int indexIdx = 0;
			long v = 0;
			LargeGroupValueIndex result = new LargeGroupValueIndex(length, rowCount);
			for (int i = 0; i < length; i++) {
				// indexIdx moves on by one run once i reaches the next run's start. With indexs 0,
				// 3, 8, longs 0 to 2 pair with arrays.get(0) and longs 3 to 7 pair with
				// arrays.get(1).
				if (index.get(indexIdx + 1) <= i) {
					indexIdx++;
				}
				v = arrays.get(indexIdx) & array[i];
				result.addValueByIndex(i, v);
			}
			result.trim();
			return result;
		} else if (idx instanceof IDGroupValueIndex) {
			return AND(((IDGroupValueIndex) idx).createLargeGroupValueIndex());
		}
		// Any other index type leaves this index returned unchanged.
		return this;
	}

	@Override
	public boolean isAllEmpty() {
		return isAllEmpty;
	}

	@Override
	public void addValueByIndex(int index, long v) {
		// Writing 0 over a set long never puts isAllEmpty back to true. The cached count is
		// dropped.
		array[index] = v;
		onecount = -1;
		if (v != 0) {
			isAllEmpty = false;
		}
	}

	@Override
	public void setLastPositionValue(int moveToLeft) {
		// Shifts only the final long left by moveToLeft; the cached count and empty flag are not
		// touched.
		array[array.length - 1] <<= moveToLeft;
	}

	@Override
	public void trim() {
	}

	@Override
	public int size() {
		return array.length;
	}

	public void setAllEmpty(boolean isAllEmpty) {
		this.isAllEmpty = isAllEmpty;
	}

	@Override
	public void Traversal(TraversalAction action) {
		//long冗余，UNUSED
		long UNUSED = 0;
		// Rows are handed over in ascending order in arrays of up to 128, and a fresh list starts
		// after each full batch.
		int batchSize = 128;
		IntList list = new IntList(batchSize);
		int l = size();
		for (int i = 0; i < l; i++) {
			if (array[i] != UNUSED) {
				// i << 6 is the first row of long i; for example, long 2 starts at row 128.
				int index = (i << 6);
				long v = array[i];
				{
					for (int j = 0; j < 64; j++) {
						//v<0等价于判断v的最高位是1还是0。
						if (v < 0) {
							// Bits at or past rowCount in the last long are padding and never
							// reach the action.
							if (index < rowCount) {
								list.add(index);
								if (list.size() >= batchSize) {
									action.actionPerformed(list.toArray());
									list = new IntList(batchSize);
								}
							}
						}
						v <<= 1;
						index++;
					}
				}
			}
		}
		// This call runs even when the list is empty, so the action is always called at least
		// once, possibly with an empty array.
		action.actionPerformed(list.toArray());
	}

	@Override
	public void Traversal(SingleRowTraversalAction action) {
		//long冗余，UNUSED
		long UNUSED = 0;
		int l = size();
		for (int i = 0; i < l; i++) {
			if (array[i] != UNUSED) {
				int index = (i << 6);
				long v = array[i];
				{
					for (int j = 0; j < 64; j++) {
						//v<0等价于判断v的最高位是1还是0。
						if (v < 0) {
							if (index < rowCount) {
								action.actionPerformed(index);
							}
						}
						v <<= 1;
						index++;
					}
				}
			}
		}
	}

	@Override
	public boolean isOneAt(int i) {
		// Shifting left by i & 63 moves row i's bit into the sign position; for example, row 70
		// reads array[1] shifted by 6.
		return (array[i >> 6] << (i & 63)) < 0;
	}

	/**
	 * Unlike OR, this changes this index in place, and drops the cached count.
	 */
	public void ORINDEX(GroupValueIndex idx) {
		onecount = -1;
		if (idx instanceof SmallGroupValueIndex) {
			SmallGroupValueIndex sidx = (SmallGroupValueIndex) idx;
			long[] array2 = sidx.array;
			int length = array.length;
			for (int i = 0; i < length; i++) {
				// A zero long from the other side cannot change this one, so it is skipped;
				// isAllEmpty can only turn false here.
				if (array2[i] != 0) {
					array[i] = array[i] | array2[i];
					if (array[i] != 0) {
						isAllEmpty = false;
					}

				}
			}
		} else if (idx instanceof LargeGroupValueIndex) {
			LargeGroupValueIndex lgvi = (LargeGroupValueIndex) idx;
			int tempSize = lgvi.arrays.size();
			long rowValue;
			IntList indexs = lgvi.indexs;
			for (int i = 0; i < tempSize; i++) {
				if ((rowValue = lgvi.arrays.get(i)) != 0) {
					int stIndex = indexs.get(i);
					int edIndex = indexs.get(i + 1);
					// Each run covers long positions from indexs.get(i) up to but not including
					// indexs.get(i + 1), and its single value is ORed into each of them.
					for (; stIndex < edIndex; stIndex++) {
						array[stIndex] = array[stIndex] | rowValue;
						if (array[stIndex] != 0) {
							isAllEmpty = false;
						}
					}
				}
			}
		} else if (idx instanceof IDGroupValueIndex) {
			IDGroupValueIndex gidx = (IDGroupValueIndex) idx;
			ORINDEX(gidx.createLargeGroupValueIndex());
		}
	}

	@Override
	public GroupValueIndex OR(GroupValueIndex idx) {
		boolean isAllEmp = true;
		if (idx instanceof SmallGroupValueIndex) {
			SmallGroupValueIndex sidx = (SmallGroupValueIndex) idx;
			long[] array2 = sidx.array;
			int length = array.length;
			int one = 0;
			SmallGroupValueIndex result = new SmallGroupValueIndex(length, rowCount);
			long[] array3 = result.array;
			for (int i = 0; i < length; i++) {
				array3[i] = array[i] | array2[i];
				// Counts longs that are all ones. If every long is, the shared all-show form is
				// returned instead of the bitset.
				if (array3[i] == -1L) {
					one++;
				}
				if (array3[i] != 0) {
					isAllEmp = false;
				}
			}
			if (one == length) {
				return LargeGroupValueIndex.createAllShowIndex(rowCount);
			}
			result.setAllEmpty(isAllEmp);
			return result;
		} else if (idx instanceof LargeGroupValueIndex) {
			LargeGroupValueIndex lgvi = (LargeGroupValueIndex) idx;
			int length = array.length;
			IntList index = lgvi.indexs;
			LongList arrays = lgvi.arrays;
			int indexIdx = 0;
			LargeGroupValueIndex result = new LargeGroupValueIndex(length, rowCount);
			for (int i = 0; i < length; i++) {
				if (index.get(indexIdx + 1) <= i) {
					indexIdx++;
				}
				// Uses the same run walk as AND, pairing long i with the run that covers it.
				result.addValueByIndex(i, (arrays.get(indexIdx) | array[i]));
			}
			result.trim();
			return result;
		} else if (idx instanceof IDGroupValueIndex) {
			return OR(((IDGroupValueIndex) idx).createLargeGroupValueIndex());
		}
		return this;
	}

	@Override
	public void BrokenableTraversal(BrokenTraversalAction action) {
		long UNUSED = 0;
		int l = size();
		for (int i = 0; i < l; i++) {
			if (array[i] != UNUSED) {
				int index = (i << 6);
				long v = array[i];
				for (int j = 0; j < 64; j++) {
					//最高位为1
					if (v < 0) {
						if (index < rowCount) {
							// The action returns true to stop the walk early.
							if (action.actionPerformed(index)) {
								return;
							}
						} else {
							// A set bit past rowCount also ends the walk, since only padding can
							// follow it.
							return;
						}
					}
					v <<= 1;
					index++;
				}
			}
		}
	}

	public void clear() {
		// After this, any method that reads the array fails with a NullPointerException.
		array = null;
	}

	@Override
	public GroupValueIndex NOT() {
		SmallGroupValueIndex result = new SmallGroupValueIndex(size(), rowCount);
		long[] array3 = result.array;
		boolean isAllEmp = true;
		// For rowCount 70, 70 & 63 is 6, so the last long keeps only its top 6 bits (mask -1L <<
		// 58). When rowCount is a multiple of 64, the whole last long is inverted.
		for (int i = 0, size = size(); i < size; i++) {
			// Padding bits past rowCount stay 0, so counts and overlaps see real rows only.
			array3[i] = i == size - 1 && (rowCount & 63) != 0 ? ~array[i] & (-1L << (64 - (rowCount & 63))) : ~array[i];
			if (array3[i] != 0) {
				isAllEmp = false;
			}
		}
		result.isAllEmpty = isAllEmp;
		return result;
	}

	/**
	 * Returns null for an empty array and, for a single element, that element itself rather than a
	 * copy.
	 */
	public static GroupValueIndex ORSmallGroupValueIndexs(SmallGroupValueIndex[] indexes) {
		int length = indexes.length;
		if (length == 0) {
			return null;
		}
		if (length == 1) {
			return indexes[0];
		}
		SmallGroupValueIndex origin = null;
		int i = 0;
		// Skips leading nulls. Afterwards i is one past the first non-null entry, which supplies
		// the size and rowCount of the result.
		while (origin == null) {
			origin = indexes[i++];
			if (i == length) {
				break;
			}
		}
		int s = 0;
		long rowCount;
		int bigOneCount = 0;
		boolean isAllEmp = true;
		int l = origin.size();
		SmallGroupValueIndex result = new SmallGroupValueIndex(l, rowCount = origin.getRowCount());
		for (; s < l; s++) {
			//从第一个非空的index开始合并
			for (int j = i - 1; j < length; j++) {
				result.array[s] |= indexes[j] == null ? 0 : indexes[j].array[s];
				// Once a long is all ones, more inputs cannot change it, so the remaining inputs
				// are skipped for this position.
				if (result.array[s] == -1L) {
					break;
				}
			}
			if (result.array[s] == -1L) {
				bigOneCount++;
			}
			if (result.array[s] != 0) {
				isAllEmp = false;
			}
		}
		// Every long all ones means every row is set, so the shared all-show form is returned.
		if (bigOneCount == l) {
			return LargeGroupValueIndex.createAllShowIndex(rowCount);
		}
		result.setAllEmpty(isAllEmp);
		return result;
	}

	/**
	 * Fills 2^22 longs (2^28 rows) with i >>> 8, then prints the row count, the one count and how
	 * long get1PositionCount took.
	 */
	public static void main(String[] args) {
		SmallGroupValueIndex s = new SmallGroupValueIndex(1 << 22, 1 << 28);
		for (int i = 0; i < s.array.length; i++) {
			s.array[i] = (long) i >>> 8;
		}
		System.out.println(1 << 28);
		long t = System.currentTimeMillis();
		System.out.println(s.get1PositionCount());
		System.out.println(DateUtils.timeCostFrom(t));
	}

	@Override
	public long get1PositionCount() {
		// Recounts when nothing is cached. An all-ones long adds 64 directly; any other non-zero
		// long has each bit tested at the sign position while it is shifted left.
		if (onecount == -1 || onecount == 0) {
			long onecount = 0;
			int length = array.length;
			long la = 0;
			for (int i = 0; i < length; i++) {
				if ((la = array[i]) != 0) {
					if (la == -1) {
						onecount += 64;
					} else {
						long v = la;
						for (int j = 0; j < 64; j++) {
							if (v < 0) {
								onecount++;
							}
							v <<= 1;
						}
					}
				}
			}
			this.onecount = onecount;
		}
		return onecount;
	}

	@Override
	public boolean hasSameValue(GroupValueIndex idx) {
		if (isAllEmpty()) {
			return false;
		}
		if (idx instanceof SmallGroupValueIndex) {
			if (idx.isAllEmpty()) {
				return false;
			}
			SmallGroupValueIndex sidx = (SmallGroupValueIndex) idx;
			long[] array2 = sidx.array;
			int length = array.length;
			// Any long where both sides share a bit proves an overlap.
			for (int i = 0; i < length; i++) {
				if ((array[i] & array2[i]) != 0) {
					return true;
				}
			}
		} else if (idx instanceof LargeGroupValueIndex) {
			LargeGroupValueIndex lgvi = (LargeGroupValueIndex) idx;
			if (LargeGroupValueIndex.isAllShowLarge(lgvi)) {
				// An all-show index overlaps every row, and this index is known to be non-empty
				// here, so the result is true.
				return !isAllEmpty();
			} else if (lgvi.isAllEmpty()) {
				return false;
			}
			int length = array.length;
			int arrayIdx = 0;
			IntList indexs = lgvi.indexs;
			LongList arrays = lgvi.arrays;
			for (int i = 0; i < length; i++) {
				if (indexs.get(arrayIdx + 1) <= i) {
					arrayIdx++;
				}
				if ((arrays.get(arrayIdx) & array[i]) != 0) {
					return true;
				}
			}
		} else if (idx instanceof IDGroupValueIndex) {
			return hasSameValue(((IDGroupValueIndex) idx).createLargeGroupValueIndex());
		} else {
			// For an unknown index type, any set bit in this index counts as an overlap.
			return !isAllEmpty();
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof IDGroupValueIndex) {
			obj = ((IDGroupValueIndex) obj).createLargeGroupValueIndex();
		}
		if (obj instanceof LargeGroupValueIndex) {
			// Delegates to LargeGroupValueIndex.equals, so mixed comparisons follow one rule.
			return obj.equals(this);
		}
		if (obj instanceof SmallGroupValueIndex) {
			SmallGroupValueIndex res = (SmallGroupValueIndex) obj;
			if (this.rowCount != res.rowCount) {
				return false;
			}
			int length = array.length;
			for (int i = 0; i < length; i++) {
				// Equal only when the rowCount matches and every long matches bit for bit.
				if ((array[i] ^ res.array[i]) != 0) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses only rowCount, which equals requires to match, so equal indexes share a hash.
		return (int) rowCount;
	}
}
