/*
 * Selects rows whose date column falls between a start day and an end day, or with type 1 outside
 * them. A null bound leaves that side open. parseJSON reads each bound either as a long value or
 * as a day computed by CubeUtils from number, unit and type fields. createIndex asks the column's
 * date map for the index between the bounds and inverts it for an excluding filter. AND keeps an
 * excluding or chained filter in andFilter, whose index is ANDed in while the index is built, and
 * OR widens the bounds.
 */
package com.fr.bi.cube.engine.calculator.filter;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.json.JSONObject;

public class TimeTargetFilter implements TargetFilter, UserRightFilter {
	/**
	 * A null start or end leaves that side unbounded, and when both are null isAllShow is true.
	 */
	private DateKey start;
	private DateKey end;
	// 0,包含 1,不包含
	private int type = 0;
	// A filter ANDed with this one where either excludes its range, which no single range can
	// express: createIndex ANDs its rows in.
	private TimeTargetFilter andFilter;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((end == null) ? 0 : end.hashCode());
		result = prime * result + ((start == null) ? 0 : start.hashCode());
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
		TimeTargetFilter other = (TimeTargetFilter) obj;
		if (end == null) {
			if (other.end != null)
				return false;
		} else if (!end.equals(other.end))
			return false;
		if (start == null) {
			if (other.start != null)
				return false;
		} else if (!start.equals(other.start))
			return false;
		if (type != other.type)
			return false;
		if (andFilter == null ? other.andFilter != null : !andFilter.equals(other.andFilter))
			return false;
		return true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		TimeTargetFilter filter = (TimeTargetFilter) super.clone();
		if(start != null){
			// The bounds are cloned, but andFilter is shared with the original.
			filter.start = (DateKey) start.clone();
		}
		if(end != null){
			filter.end = (DateKey) end.clone();
		}
		return filter;
	}

	@Override
	public void parseJSON(JSONObject jo, long userId) throws Exception {
		// A key that is absent leaves its field at its current value.
		if (jo.has("type")) {
			type = jo.getInt("type");
		}
		if (jo.has("range")) {
			JSONObject range = jo.getJSONObject("range");
			if (range.has("start")) {
				Object o = range.get("start");
				if (o instanceof JSONObject) {
					if (((JSONObject) o).has("number")) {
						int number = 0;
						// This local type shadows the field, so the filter's own type is not
						// changed here.
						int type = 0;
						number = ((JSONObject) o).getInt("number");
						// With number 0, unit stays 4 and type stays 0, and the object's own unit
						// and type are not read.
						int unit = 4;
						if (number != 0) {
							unit = ((JSONObject) o).getInt("unit");
							type = ((JSONObject) o).getInt("type");
						}
						start = CubeUtils.getDayKeyFromVarible(number, unit, type);
					} else {
						// Without a number, unit and type alone pick the day.
						int unit = ((JSONObject) o).getInt("unit");
						int type = ((JSONObject) o).getInt("type");
						start = CubeUtils.getDayKeyFromVarible(unit, type);
					}
				} else {
					// A start that is not an object is read as a long and passed to
					// getDayKeyFromTimeInMillis.
					start = CubeUtils.getDayKeyFromTimeInMillis(range.getLong("start"));
				}
			}
			if (range.has("end")) {
				// The end bound is parsed the same way as start.
				Object o = range.get("end");
				if (o instanceof JSONObject) {
					if (((JSONObject) o).has("number")) {
						int number = 0;
						int type = 0;
						number = ((JSONObject) o).getInt("number");
						int unit = 4;
						if (number != 0) {
							unit = ((JSONObject) o).getInt("unit");
							type = ((JSONObject) o).getInt("type");
						}
						end = CubeUtils.getDayKeyFromVarible(number, unit, type);
					} else {
						int unit = ((JSONObject) o).getInt("unit");
						int type = ((JSONObject) o).getInt("type");
						end = CubeUtils.getDayKeyFromVarible(unit, type);
					}
				} else {
					end = CubeUtils.getDayKeyFromTimeInMillis(range.getLong("end"));
				}
			}
		}
	}

	@Override
	public GroupValueIndex createIndex(ColumnKey ck, BITableKey targetTable) {
		// With no bounds, an including filter shows all rows and an excluding one gives null. This
		// branch loads the table index by its name parts rather than by the key.
		if (start == null && end == null) {
			BITableIndex tIndex = CubeIndexLoader.getInstance().getTableIndex(targetTable.getDbName(), targetTable.getSchema(),
					targetTable.getTableName(), targetTable.getDBLink());
			return andIndex(type == 0 ? LargeGroupValueIndex.createAllShowIndex(tIndex.getRowCount()) : null, ck, targetTable);
		}
		// A start after the end matches no day, so including gives null and excluding shows all
		// rows.
		if(start != null && end != null && start.compareTo(end) > 0){
			BITableIndex tIndex = CubeIndexLoader.getInstance().getTableIndex(targetTable);
			return andIndex(type == 0 ? null : LargeGroupValueIndex.createAllShowIndex(tIndex.getRowCount()), ck, targetTable);
		}
		DateMapGenerator group = (DateMapGenerator) CubeIndexLoader.getInstance().getGroup(ck, targetTable);
		// Either bound may still be null here, and it is passed to the date map as it is.
		GroupValueIndex index = group.createGroupValueIndex(start, end);
		// A null from the date map is handled the same way as an empty range.
		if (index == null) {
			BITableIndex tIndex = CubeIndexLoader.getInstance().getTableIndex(targetTable);
			return andIndex(type == 0 ? null : LargeGroupValueIndex.createAllShowIndex(tIndex.getRowCount()), ck, targetTable);
		}
		return andIndex(type == 0 ? index : index.NOT(), ck, targetTable);
	}

	private GroupValueIndex andIndex(GroupValueIndex index, ColumnKey ck, BITableKey targetTable) {
		// A null index skips the chain. Otherwise a null index from the chained filter makes the
		// result null.
		if (andFilter == null || index == null) {
			return index;
		}
		GroupValueIndex other = andFilter.createIndex(ck, targetTable);
		return other == null ? null : index.AND(other);
	}

	private TimeTargetFilter or(TimeTargetFilter filter) {
		TimeTargetFilter res = new TimeTargetFilter();
		// Union takes the earlier start and the later end, so 1–10 with 5–20 gives 1–20. A null
		// bound on either filter stays null, leaving that side open.
		if(start == null){
			res.start = start;
		}else if(filter.start == null){
			res.start = filter.start;
		}else{
			res.start = start.smallThan(filter.start) ? start : filter.start;
		}
		if(end == null){
			res.end = end;
		}else if(filter.end == null){
			res.end = filter.end;
		}else{
			res.end = end.largeThan(filter.end) ? end : filter.end;
		}
		return res;
	}
	
	/**
	 * Intersection takes the later start and the earlier end. A null side takes the other filter's
	 * bound. The bounds are shared with the inputs, not cloned, and the result has type 0. Where
	 * either filter excludes its range or holds an andFilter, the result is this range with the
	 * other filter ANDed in.
	 */
	private TimeTargetFilter and(TimeTargetFilter filter) {
		TimeTargetFilter res = new TimeTargetFilter();
		if (type != 0 || filter.type != 0 || andFilter != null || filter.andFilter != null) {
			res.start = start;
			res.end = end;
			res.type = type;
			// An existing chain takes the new filter through the same and(), so including ranges
			// in the chain merge into one.
			res.andFilter = andFilter == null ? filter : andFilter.and(filter);
			return res;
		}
		// Example: 1–10 with 5–20 gives start 5 and end 10. If this start were null, 5 would be
		// taken from the other filter.
		if(start == null){
			res.start = filter.start;
		}else if(filter.start == null){
			res.start = start;
		}else{
			res.start = start.smallThan(filter.start) ? filter.start : start;
		}
		if(end == null){
			res.end = filter.end;
		}else if(filter.end == null){
			res.end = end;
		}else{
			res.end = end.largeThan(filter.end) ? filter.end : end;
		}
		return res;
	}

	@Override
	public TargetFilter AND(TargetFilter filter) {
		// A filter of another class is ignored, and this same instance is returned.
		if (filter instanceof TimeTargetFilter) {
			return and((TimeTargetFilter) filter);
		}
		return this;
	}

	@Override
	public UserRightFilter AND(UserRightFilter filter) {
		if (filter instanceof TimeTargetFilter) {
			return and((TimeTargetFilter) filter);
		}
		return this;
	}

	@Override
	public UserRightFilter OR(UserRightFilter filter) {
		if (filter instanceof TimeTargetFilter) {
			return or((TimeTargetFilter) filter);
		}
		return this;
	}

	@Override
	public boolean isAllShow() {
		// Only the two bounds decide this.
		return start == null && end == null;
	}

	@Override
	public int size() {
		return 2;
	}

	/**
	 * Bounds are returned and set as the same objects, not copies.
	 */
	public DateKey getStart() {
		return start;
	}

	public DateKey getEnd() {
		return end;
	}

	public void setStart(DateKey start) {
		this.start = start;
	}

	public void setEnd(DateKey end) {
		this.end = end;
	}

}
