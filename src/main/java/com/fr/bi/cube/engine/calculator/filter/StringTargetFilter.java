/*
 * Selects rows whose string column holds one of a set of values, or with type 1 any other value.
 * parseJSON fills the set from literal values, the login user's name, or a field value looked up
 * for the login user. createIndex ORs together the row index of each value from the column's group
 * map and inverts the result for type 1. AND and OR build a new filter by set algebra on the two
 * value sets, and the two types decide which operation applies.
 */
package com.fr.bi.cube.engine.calculator.filter;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.collection.StringReadGroupMap;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.bi.data.BIDataColumn;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class StringTargetFilter implements TargetFilter, UserRightFilter {
	/**
	 * The set is untyped. Its entries may be strings, other JSON values or looked-up field values,
	 * and it is null until parseJSON or setFilterSet runs.
	 */
	protected Set valueSet;
	// 0,包含 1,不包含
	protected int type = 0;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + type;
		result = prime * result + ((valueSet == null) ? 0 : valueSet.hashCode());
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
		StringTargetFilter other = (StringTargetFilter) obj;
		if (type != other.type)
			return false;
		if (valueSet == null) {
			if (other.valueSet != null)
				return false;
		} else if (!valueSet.equals(other.valueSet))
			return false;
		return true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		StringTargetFilter filter = (StringTargetFilter) super.clone();
		if (valueSet != null) {
			// The set is copied into a new HashSet, so adding to or removing from the clone's set
			// leaves this one alone. The values themselves are shared.
			filter.valueSet = new HashSet<>();
			for (Object o : valueSet) {
				filter.valueSet.add(o);
			}
		}
		return filter;
	}

	@Override
	public void parseJSON(JSONObject jo, long userId) throws Exception {
		// Each call replaces the set, so a second parse drops the earlier values. type keeps its
		// old value if its key is absent.
		valueSet = new HashSet<>();
		if (jo.has("type")) {
			type = jo.getInt("type");
		}
		if (jo.has("range")) {
			JSONArray range = jo.getJSONArray("range");
			int length = range.length();
			for (int i = 0; i < length; i++) {
				Object o = range.get(i);
				if (o instanceof JSONObject) {
					JSONObject jsonObj = (JSONObject) o;
					// Any object with a login_user key stands for the name of the user with this
					// userId, whatever the key's value.
					if (jsonObj.has("login_user")) {
						User user = UserControl.getInstance().getUser(userId);
						valueSet.add(user.getUsername());
					} else {
						BIDataColumn dImp = null;
						BIDataColumn dc = new BIDataColumn();
						dc.parseJSON(jsonObj);
						dImp = dc;
						// A value is added only when login user info is available. It is the
						// column's field value looked up by the user's name, and it may be any
						// object.
						if (dImp != null && BIConnectionManager.getInstance().getLoginUserInfo() != null) {
							User user = UserControl.getInstance().getUser(userId);
							String dName = user.getUsername();
							Object userWidgetValue = BIConnectionManager.getInstance().getLoginUserInfo().getFieldValue(dName,
									dImp.createColumnKey());
							valueSet.add(userWidgetValue);
						}
					}
				} else {
					// Plain array items, such as strings or numbers, are added as they are.
					valueSet.add(o);
				}
			}
		}
	}

	@Override
	public GroupValueIndex createIndex(ColumnKey ck, BITableKey targetTable) {
		// An empty or unset set makes an including filter return null and an excluding one return
		// an index showing every row of the target table.
		if (valueSet == null || valueSet.size() == 0) {
			BITableIndex tIndex = CubeIndexLoader.getInstance().getTableIndex(targetTable);
			return type == 0 ? null : LargeGroupValueIndex.createAllShowIndex(tIndex.getRowCount());
		}
		StringReadGroupMap group = (StringReadGroupMap) CubeIndexLoader.getInstance().getGroup(ck, targetTable);
		GroupValueIndex res = null;
		// A value that is not a String, such as a number in the range, is looked up as its text.
		for (Object key : valueSet) {
			// Each value is looked up alone, in a one-element array, and the first index returned
			// is taken. A null value is passed as a null key.
			GroupValueIndex temp = group.get(new String[] { key == null ? null : key.toString() })[0];
			if (res == null) {
				res = temp;
				continue;
			}
			// ORing the per-value indexes keeps the rows holding any of the values.
			res = res.OR(temp);
		}
		// When no lookup gave an index, the result is the same as for an empty set.
		if (res == null) {
			BITableIndex tIndex = CubeIndexLoader.getInstance().getTableIndex(targetTable);
			return type == 0 ? null : LargeGroupValueIndex.createAllShowIndex(tIndex.getRowCount());
		}
		return type == 0 ? res : res.NOT();
	}

	/**
	 * Two including filters give the common values. Two excluding filters exclude all their
	 * values, and an including one with an excluding one includes its values less the excluded.
	 */
	private StringTargetFilter and(StringTargetFilter filter) {
		StringTargetFilter res = new StringTargetFilter();
		if (type != 0 && filter.type != 0) {
			// Example: exclude {a} with exclude {b} gives exclude {a, b}.
			res.valueSet = new HashSet<>(valueSet);
			res.valueSet.addAll(filter.valueSet);
			res.type = type;
		} else if (type != 0 || filter.type != 0) {
			// Example: include {a, b} with exclude {b} gives include {a}, and res.type stays 0.
			res.valueSet = new HashSet<>(type == 0 ? valueSet : filter.valueSet);
			res.valueSet.removeAll(type == 0 ? filter.valueSet : valueSet);
		} else {
			// Example: include {a, b} with include {b, c} gives include {b}.
			res.valueSet = CubeUtils.andSet(valueSet, filter.valueSet);
		}
		return res;
	}

	/**
	 * Both sets must be non-null, because addAll throws on null. Two including filters give all
	 * their values. Two excluding filters exclude the common values, and an including one with an
	 * excluding one excludes the excluded values less the included.
	 */
	private StringTargetFilter or(StringTargetFilter filter) {
		StringTargetFilter res = new StringTargetFilter();
		if (type != 0 && filter.type != 0) {
			// Example: exclude {a, b} or exclude {b, c} gives exclude {b}.
			res.valueSet = CubeUtils.andSet(valueSet, filter.valueSet);
			res.type = type;
		} else if (type != 0 || filter.type != 0) {
			res.valueSet = new HashSet<>(type == 0 ? filter.valueSet : valueSet);
			res.valueSet.removeAll(type == 0 ? valueSet : filter.valueSet);
			// The result keeps the excluding type. Include {a} or exclude {a, b} gives exclude
			// {b}.
			res.type = type == 0 ? filter.type : type;
		} else {
			res.valueSet = new HashSet<>();
			res.valueSet.addAll(valueSet);
			res.valueSet.addAll(filter.valueSet);
		}
		return res;
	}

	@Override
	public TargetFilter AND(TargetFilter filter) {
		// A filter of another class is ignored, and this same instance is returned.
		if (filter instanceof StringTargetFilter) {
			return and((StringTargetFilter) filter);
		}
		return this;
	}

	@Override
	public UserRightFilter AND(UserRightFilter filter) {
		if (filter instanceof StringTargetFilter) {
			return and((StringTargetFilter) filter);
		}
		return this;
	}

	@Override
	public UserRightFilter OR(UserRightFilter filter) {
		if (filter instanceof StringTargetFilter) {
			return or((StringTargetFilter) filter);
		}
		return this;
	}

	@Override
	public boolean isAllShow() {
		// A filter with no values counts as showing all rows, whatever its type.
		return size() == 0;
	}

	@Override
	public int size() {
		return valueSet == null ? 0 : valueSet.size();
	}

	public void setFilterSet(Set value) {
		valueSet = value;
	}
}
