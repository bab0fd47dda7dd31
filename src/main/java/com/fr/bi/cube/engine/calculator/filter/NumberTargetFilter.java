/*
 * Selects rows of a target table whose numeric column falls inside a range with open or closed
 * bounds, or with type 1 outside it. parseJSON or setGroupValues fill the bounds. AND and OR merge
 * two filters of this class into a new one. createIndex turns the result into a row index through
 * the cube index loader. When an excluding range is ANDed with another, the second filter is kept
 * in andFilter, and its index is ANDed in while the index is built, recursively down the chain.
 */
package com.fr.bi.cube.engine.calculator.filter;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.json.JSONObject;

public class NumberTargetFilter implements TargetFilter, UserRightFilter {
	/**
	 * The infinite defaults leave each side unbounded, and isAllShow tests for exactly these two
	 * values.
	 */
	protected double max = Double.POSITIVE_INFINITY;
	protected double min = Double.NEGATIVE_INFINITY;
	/**
	 * These flags say whether max and min themselves belong to the range.
	 */
	protected boolean closemax;
	protected boolean closemin;
	// 0,包含 1,不包含
	protected int type = 0;
	// A filter ANDed with this one where either excludes its range, which no single range can
	// express: createIndex ANDs its rows in.
	protected NumberTargetFilter andFilter;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false. andFilter is
		// hashed recursively, in step with equals.
		result = prime * result + (closemax ? 1231 : 1237);
		result = prime * result + (closemin ? 1231 : 1237);
		long temp;
		temp = Double.doubleToLongBits(max);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(min);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + type;
		result = prime * result + (andFilter == null ? 0 : andFilter.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NumberTargetFilter other = (NumberTargetFilter) obj;
		if (closemax != other.closemax)
			return false;
		if (closemin != other.closemin)
			return false;
		// Bits are compared rather than values, so NaN equals NaN and 0.0 differs from -0.0,
		// matching hashCode.
		if (Double.doubleToLongBits(max) != Double.doubleToLongBits(other.max))
			return false;
		if (Double.doubleToLongBits(min) != Double.doubleToLongBits(other.min))
			return false;
		if (type != other.type)
			return false;
		if (andFilter == null ? other.andFilter != null : !andFilter.equals(other.andFilter))
			return false;
		return true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy is shallow, so the clone shares andFilter with this filter.
		return super.clone();
	}

	public void setGroupValues(NumberGroup.GroupInfo values) {
		// Only the bounds and their flags are copied. type and andFilter keep their current
		// values.
		closemax = values.getCloseMax();
		max = values.getMax();
		closemin = values.getCloseMin();
		min = values.getMin();
	}

	@Override
	public void parseJSON(JSONObject jo, long userId) throws Exception {
		// A key that is absent leaves its field as it was, so a fresh filter keeps its unbounded
		// defaults.
		if (jo.has("type")) {
			type = jo.getInt("type");
		}
		if (jo.has("range")) {
			JSONObject range = jo.getJSONObject("range");
			if (range.has("smallSide")) {
				Object o = range.get("smallSide");
				// A string side means no lower bound, whatever its text, and closemin is then left
				// unchanged.
				if (o instanceof String) {
					min = Double.NEGATIVE_INFINITY;
				}
				if (o instanceof JSONObject) {
					if (((JSONObject) o).has("number")) {
						min = ((JSONObject) o).getDouble("number");
					}
					if (((JSONObject) o).has("isClosedOnSmallSide")) {
						closemin = ((JSONObject) o).getBoolean("isClosedOnSmallSide");

					}
				}
			}
			if (range.has("bigSide")) {
				Object o = range.get("bigSide");
				// As with smallSide, a string side removes the upper bound.
				if (o instanceof String) {
					max = Double.POSITIVE_INFINITY;
				}
				if (o instanceof JSONObject) {
					if (((JSONObject) o).has("number")) {
						max = ((JSONObject) o).getDouble("number");
					}
					if (((JSONObject) o).has("isClosedOnBigSide")) {
						closemax = ((JSONObject) o).getBoolean("isClosedOnBigSide");
					}
				}
			}
		}
	}

	@Override
	public GroupValueIndex createIndex(ColumnKey ck, BITableKey targetTable) {
		// Crossed bounds match no value. and() produces them from disjoint ranges: [1,2] with
		// [5,9] gives min 5 and max 2. Including then gives an all-empty index and excluding gives
		// an all-show one, both sized to the target table's rows.
		if (min > max) {
			BITableIndex tIndex = CubeIndexLoader.getInstance().getTableIndex(targetTable);
			return andIndex(type == 0 ? LargeGroupValueIndex.createAllEmptyIndex(tIndex.getRowCount())
					: LargeGroupValueIndex.createAllShowIndex(tIndex.getRowCount()), ck, targetTable);
		}
		BITableKey key = ck.createKey();
		NumberGroup.GroupInfo values = NumberGroup.GroupInfo.createGroupInfo(min, closemin, max, closemax);
		// The grouped index is built on the column's own table and carried to the target table
		// through the column's relation list.
		GroupValueIndex group = CubeIndexLoader.getInstance().getTableIndex(key).createGroupedIndex(ck.getRelationList(targetTable),
				ck.getColumnIndex(), values);
		return andIndex(type == 0 ? group : group.NOT(), ck, targetTable);
	}

	private GroupValueIndex andIndex(GroupValueIndex index, ColumnKey ck, BITableKey targetTable) {
		// A null index is returned as it is, without evaluating the andFilter chain.
		if (andFilter == null || index == null) {
			return index;
		}
		// The chained filter builds its index for the same column and table. A null from it makes
		// the whole result null.
		GroupValueIndex other = andFilter.createIndex(ck, targetTable);
		return other == null ? null : index.AND(other);
	}

	/**
	 * Intersection takes the larger min and the smaller max. On a tie, a side is closed only when
	 * both are, e.g. [1,5] and (1,3] give (1,3]. The result has type 0. Where either filter excludes
	 * its range or holds an andFilter, the result is this range with the other filter ANDed in.
	 */
	private NumberTargetFilter and(NumberTargetFilter target) {
		NumberTargetFilter filter = new NumberTargetFilter();
		if (type != 0 || target.type != 0 || andFilter != null || target.andFilter != null) {
			filter.setGroupValues(NumberGroup.GroupInfo.createGroupInfo(min, closemin, max, closemax));
			filter.type = type;
			// If a chain already exists, the target is ANDed into it through the same and(), so an
			// including target can merge with an including range already in the chain.
			filter.andFilter = andFilter == null ? target : andFilter.and(target);
			return filter;
		}
		// Example: [1,5] with [3,9] gives min 3, closed as in the target because 1 < 3, and max 5,
		// closed as in this filter because 5 < 9, so the result is [3,5].
		filter.min = Math.max(min, target.min);
		filter.max = Math.min(max, target.max);
		if (min < target.min) {
			filter.closemin = target.closemin;
		} else if (min == target.min) {
			filter.closemin = closemin && target.closemin;
		} else {
			filter.closemin = closemin;
		}
		if (max > target.max) {
			filter.closemax = target.closemax;
		} else if (max == target.max) {
			filter.closemax = closemax && target.closemax;
		} else {
			filter.closemax = closemax;
		}
		return filter;
	}

	private NumberTargetFilter or(NumberTargetFilter target) {
		NumberTargetFilter filter = new NumberTargetFilter();
		// Union takes the smaller min and the larger max. On a tie a side is closed when either
		// side is, and [1,5] with (3,9) gives [1,9).
		filter.min = Math.min(min, target.min);
		filter.max = Math.max(max, target.max);
		if (min < target.min) {
			filter.closemin = closemin;
		} else if (min == target.min) {
			filter.closemin = closemin || target.closemin;
		} else {
			filter.closemin = target.closemin;
		}
		if (max > target.max) {
			filter.closemax = closemax;
		} else if (max == target.max) {
			filter.closemax = closemax || target.closemax;
		} else {
			filter.closemax = target.closemax;
		}
		return filter;
	}

	@Override
	public TargetFilter AND(TargetFilter filter) {
		// A filter of another class is ignored, and this same instance is returned.
		if (filter instanceof NumberTargetFilter) {
			return and((NumberTargetFilter) filter);
		}
		return this;
	}

	@Override
	public UserRightFilter AND(UserRightFilter filter) {
		if (filter instanceof NumberTargetFilter) {
			return and((NumberTargetFilter) filter);
		}
		return this;
	}

	@Override
	public UserRightFilter OR(UserRightFilter filter) {
		if (filter instanceof NumberTargetFilter) {
			return or((NumberTargetFilter) filter);
		}
		return this;
	}

	@Override
	public boolean isAllShow() {
		// Only the two bounds decide this.
		return max == Double.POSITIVE_INFINITY && min == Double.NEGATIVE_INFINITY;
	}

	@Override
	public int size() {
		return 2;
	}
}
