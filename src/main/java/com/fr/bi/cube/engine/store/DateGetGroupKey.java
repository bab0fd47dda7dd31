/*
 * A value key for one grouping of a date column, made from the date range, the group and the sort.
 * Two keys are equal when all four parts match. hashCode mixes the same four parts, and a null
 * range end counts as 0 there.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.general.ComparatorUtils;

import java.io.Serializable;

/**
 * Names one grouping of a date column: the date range, the group (0 day, 1 year, 2 season,
 * 3 month, 4 week) and the sort.
 */
public class DateGetGroupKey implements Serializable {
	private static final long serialVersionUID = -3360364418779716325L;
	private DateKey min;
	private DateKey max;
	private int groupDate;
	private int sortType;

	public DateGetGroupKey(DateKey min, DateKey max, int groupDate, int sortType) {
		this.min = min;
		this.max = max;
		this.groupDate = groupDate;
		this.sortType = sortType;
	}

	public int getGroupDate() {
		return groupDate;
	}

	public int getSortType() {
		return sortType;
	}

	public DateKey getMinDateKey() {
		return min;
	}

	public DateKey getMaxDateKey() {
		return max;
	}

	@Override
	public int hashCode() {
		// Group and sort are mixed first, then min, then max, with a multiply by 31 at each step.
		// For example, group 3 with sort 0 gives 93 before the dates are added.
		int result = 31 * groupDate + sortType;
		result = 31 * result + (min == null ? 0 : min.hashCode());
		return 31 * result + (max == null ? 0 : max.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false without a cast.
		if (!(obj instanceof DateGetGroupKey)) {
			return false;
		}
		DateGetGroupKey other = (DateGetGroupKey) obj;
		return groupDate == other.groupDate && sortType == other.sortType
				&& ComparatorUtils.equals(min, other.min) && ComparatorUtils.equals(max, other.max);
	}
}
