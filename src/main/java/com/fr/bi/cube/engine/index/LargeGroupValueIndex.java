/*
 * Run-length bit set of rows: each run of equal longs is stored once, indexs holding its first
 * long and arrays its value, and trim appends longCount as the end of the last run. Building
 * writes longs in ascending order through append, which fills gaps with zero and extends the last
 * run when the value repeats. AND, OR and hasSameValue walk two run lists together after turning
 * an IDGroupValueIndex into a bitmap, and hand SmallGroupValueIndex operands to that class.
 * Traversal skips zero runs and stops at the first bit past rowCount, so padding bits never reach
 * callers.
 */
package com.fr.bi.cube.engine.index;

import java.util.Arrays;

/**
 * 按连续相同的long压缩的位串，适合大片全0或全1的情况。
 * 第k段从第indexs[k]个long到第indexs[k+1]个long（不含），每个long都是arrays[k]；
 * trim后indexs多一个结尾值，即long的个数。
 */
public class LargeGroupValueIndex implements GroupValueIndex {
	private static final long serialVersionUID = 3420185716813425611L;

	/**
	 * After trim this holds one more entry than arrays, the closing longCount.
	 */
	IntList indexs = new IntList();
	LongList arrays = new LongList();
	/**
	 * Longs covered, e.g. 130 rows need 3.
	 */
	private int longCount;
	/**
	 * Bits at or past this row are padding.
	 */
	private long rowCount;
	/**
	 * 构造时下一个要写的long
	 */
	private int next;

	/**
	 * 空的构造器，按升序addValueByIndex，最后trim
	 */
	public LargeGroupValueIndex(int longCount, long rowCount) {
		this.longCount = longCount;
		this.rowCount = rowCount;
	}

	/**
	 * E.g. {-1, -1, 0} becomes runs starting at 0 and 2 with values -1 and 0, closed by 3.
	 */
	public LargeGroupValueIndex(long[] array, long rowCount) {
		this(array.length, rowCount);
		for (int i = 0; i < array.length; i++) {
			addValueByIndex(i, array[i]);
		}
		trim();
	}

	/**
	 * Rounds up to whole longs: 64 rows give 1, 65 give 2, 0 give 0.
	 */
	private static int longCount(long rowCount) {
		return (int) ((rowCount + 63) >> 6);
	}

	/**
	 * One run over every long; for all-show the padding bits are set too, which traversal ignores.
	 */
	private static LargeGroupValueIndex createFilledIndex(long rowCount, long v) {
		LargeGroupValueIndex index = new LargeGroupValueIndex(longCount(rowCount), rowCount);
		index.append(0, v, index.longCount);
		index.trim();
		return index;
	}

	public static LargeGroupValueIndex createAllShowIndex(long rowCount) {
		return createFilledIndex(rowCount, -1L);
	}

	public static LargeGroupValueIndex createAllEmptyIndex(long rowCount) {
		return createFilledIndex(rowCount, 0);
	}

	/**
	 * 由行号创建，行号可以无序
	 */
	public static LargeGroupValueIndex createLargeGroupValueIndex(long rowCount, int[] rows) {
		// Sorting lets bits be gathered one long at a time and written in ascending order, as
		// append needs. E.g. rows 3, 70, 65 sort to 3, 65, 70: long 0 gets bit 60, long 1 gets
		// bits 62 and 57. The input is cloned, so it is not reordered.
		LargeGroupValueIndex index = new LargeGroupValueIndex(longCount(rowCount), rowCount);
		int[] sorted = rows == null ? new int[0] : rows.clone();
		Arrays.sort(sorted);
		int position = -1;
		long v = 0;
		for (int i = 0; i < sorted.length; i++) {
			if (sorted[i] >> 6 != position) {
				if (position >= 0) {
					index.addValueByIndex(position, v);
				}
				position = sorted[i] >> 6;
				v = 0;
			}
			v |= Long.MIN_VALUE >>> (sorted[i] & 63);
		}
		if (position >= 0) {
			index.addValueByIndex(position, v);
		}
		index.trim();
		return index;
	}

	public static boolean isAllShowLarge(LargeGroupValueIndex index) {
		return index.arrays.size() == 1 && index.arrays.get(0) == -1L;
	}

	/**
	 * 写入[start, end)的long，都是v；跳过的long为0
	 */
	private void append(int start, long v, int end) {
		// Callers must write in ascending order; a gap before start becomes a zero run, and a new
		// run starts only when v differs from the last run's value, otherwise next just moves to
		// end.
		if (start > next) {
			append(next, 0, start);
		}
		int size = arrays.size();
		if (size == 0 || arrays.get(size - 1) != v) {
			indexs.add(start);
			arrays.add(v);
		}
		next = end;
	}

	@Override
	public void addValueByIndex(int index, long v) {
		append(index, v, index + 1);
	}

	@Override
	public void setLastPositionValue(int moveToLeft) {
		// Copies every run before the last long, clipped at it, then writes the last long shifted
		// left; e.g. 3 bits written at the low end and a shift of 61 land at bits 61 to 63.
		int last = longCount - 1;
		if (last < 0) {
			return;
		}
		long v = word(last) << moveToLeft;
		LargeGroupValueIndex result = new LargeGroupValueIndex(longCount, rowCount);
		for (int k = 0; k < arrays.size() && indexs.get(k) < last; k++) {
			int end = k + 1 < indexs.size() ? indexs.get(k + 1) : next;
			result.append(indexs.get(k), arrays.get(k), Math.min(end, last));
		}
		result.append(last, v, longCount);
		result.trim();
		indexs = result.indexs;
		arrays = result.arrays;
		next = result.next;
	}

	@Override
	public void trim() {
		// Runs once: the lengths match only before the closing entry is added; an unwritten tail
		// is first filled with zero.
		if (indexs.size() == arrays.size()) {
			if (next < longCount) {
				append(next, 0, longCount);
			}
			indexs.add(longCount);
		}
	}

	/**
	 * 第i个long
	 */
	private long word(int i) {
		// Finds the last run starting at or below i; mid rounds up so low always advances. E.g.
		// starts 0, 5, 9 and i = 7 give run 1.
		int low = 0, high = arrays.size() - 1;
		while (low < high) {
			int mid = (low + high + 1) >> 1;
			if (indexs.get(mid) <= i) {
				low = mid;
			} else {
				high = mid - 1;
			}
		}
		return arrays.get(low);
	}

	private static GroupValueIndex toBitmap(GroupValueIndex idx) {
		return idx instanceof IDGroupValueIndex ? ((IDGroupValueIndex) idx).createLargeGroupValueIndex() : idx;
	}

	/**
	 * 两个位串按段合并
	 */
	private LargeGroupValueIndex merge(LargeGroupValueIndex other, boolean and) {
		// Each step covers up to the nearer run end, writes the combined value and advances
		// whichever list ended there; both must be trimmed over the same longCount. E.g. [0,4)=-1
		// AND [0,2)=0,[2,4)=-1 gives [0,2)=0,[2,4)=-1.
		LargeGroupValueIndex result = new LargeGroupValueIndex(longCount, rowCount);
		int i = 0, j = 0, position = 0;
		while (position < longCount) {
			int end = Math.min(indexs.get(i + 1), other.indexs.get(j + 1));
			long v = and ? arrays.get(i) & other.arrays.get(j) : arrays.get(i) | other.arrays.get(j);
			result.append(position, v, end);
			if (indexs.get(i + 1) == end) {
				i++;
			}
			if (other.indexs.get(j + 1) == end) {
				j++;
			}
			position = end;
		}
		result.trim();
		return result;
	}

	@Override
	public GroupValueIndex AND(GroupValueIndex idx) {
		// Any type other than the two bitmap forms leaves this set unchanged.
		idx = toBitmap(idx);
		if (idx instanceof SmallGroupValueIndex) {
			return idx.AND(this);
		}
		if (idx instanceof LargeGroupValueIndex) {
			return merge((LargeGroupValueIndex) idx, true);
		}
		return this;
	}

	@Override
	public GroupValueIndex OR(GroupValueIndex idx) {
		idx = toBitmap(idx);
		if (idx instanceof SmallGroupValueIndex) {
			return idx.OR(this);
		}
		if (idx instanceof LargeGroupValueIndex) {
			return merge((LargeGroupValueIndex) idx, false);
		}
		return this;
	}

	@Override
	public GroupValueIndex NOT() {
		// Flips each run; padding bits flip too, but traversal ignores them.
		LargeGroupValueIndex result = new LargeGroupValueIndex(longCount, rowCount);
		for (int i = 0; i < arrays.size(); i++) {
			result.append(indexs.get(i), ~arrays.get(i), indexs.get(i + 1));
		}
		result.trim();
		return result;
	}

	@Override
	public boolean hasSameValue(GroupValueIndex idx) {
		idx = toBitmap(idx);
		if (idx instanceof SmallGroupValueIndex) {
			return idx.hasSameValue(this);
		}
		if (idx instanceof LargeGroupValueIndex) {
			return !merge((LargeGroupValueIndex) idx, true).isAllEmpty();
		}
		return !isAllEmpty();
	}

	@Override
	public boolean isAllEmpty() {
		// Reads run values only, so padding bits are not excluded by rowCount.
		for (int i = 0; i < arrays.size(); i++) {
			if (arrays.get(i) != 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int size() {
		// Counts longs, not rows.
		return longCount;
	}

	/**
	 * 逐行遍历，action返回true时停止；返回是否已停止
	 */
	private boolean traversal(BrokenTraversalAction action) {
		// Zero runs are skipped whole; each long is shifted left so the sign bit is the current
		// row, and its scan ends once the rest is zero. A set bit at or past rowCount is padding,
		// so the walk ends there and reports a stop.
		for (int k = 0; k < arrays.size(); k++) {
			long word = arrays.get(k);
			if (word == 0) {
				continue;
			}
			for (int i = indexs.get(k), end = indexs.get(k + 1); i < end; i++) {
				long v = word;
				for (int row = i << 6; v != 0; row++, v <<= 1) {
					if (v < 0) {
						if (row >= rowCount) {
							return true;
						}
						if (action.actionPerformed(row)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void Traversal(final TraversalAction action) {
		// Rows go out in ascending batches of 128; the holder lets the inner class swap in a fresh
		// list, and the final batch, possibly empty, is sent after the walk.
		final IntList[] list = {new IntList(128)};
		traversal(new BrokenTraversalAction() {
			public boolean actionPerformed(int row) {
				list[0].add(row);
				if (list[0].size() >= 128) {
					action.actionPerformed(list[0].toArray());
					list[0] = new IntList(128);
				}
				return false;
			}
		});
		action.actionPerformed(list[0].toArray());
	}

	@Override
	public void Traversal(final SingleRowTraversalAction action) {
		traversal(new BrokenTraversalAction() {
			public boolean actionPerformed(int row) {
				action.actionPerformed(row);
				return false;
			}
		});
	}

	@Override
	public void BrokenableTraversal(BrokenTraversalAction action) {
		traversal(action);
	}

	@Override
	public boolean isOneAt(int row) {
		// Shifts the row's bit into the sign position, e.g. row 70 reads long 1 shifted left by 6.
		return (word(row >> 6) << (row & 63)) < 0;
	}

	@Override
	public long getRowCount() {
		return rowCount;
	}

	@Override
	public long get1PositionCount() {
		// Visits every row below rowCount, so it costs a full walk.
		final long[] count = {0};
		traversal(new BrokenTraversalAction() {
			public boolean actionPerformed(int row) {
				count[0]++;
				return false;
			}
		});
		return count[0];
	}

	@Override
	public boolean equals(Object obj) {
		// Two large sets are equal when their runs match in start and value; since equal
		// neighbours are always merged, the same bits give the same runs.
		if (obj instanceof IDGroupValueIndex) {
			obj = ((IDGroupValueIndex) obj).createLargeGroupValueIndex();
		}
		if (obj instanceof SmallGroupValueIndex) {
			SmallGroupValueIndex res = (SmallGroupValueIndex) obj;
			if (rowCount != res.getRowCount() || longCount != res.array.length) {
				return false;
			}
			for (int i = 0; i < longCount; i++) {
				if (word(i) != res.array[i]) {
					return false;
				}
			}
			return true;
		}
		if (obj instanceof LargeGroupValueIndex) {
			LargeGroupValueIndex res = (LargeGroupValueIndex) obj;
			if (rowCount != res.rowCount || arrays.size() != res.arrays.size()) {
				return false;
			}
			for (int i = 0; i < arrays.size(); i++) {
				if (arrays.get(i) != res.arrays.get(i) || indexs.get(i) != res.indexs.get(i)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Only rowCount is hashed, which stays consistent with equals across large and small
		// forms.
		return (int) rowCount;
	}
}
