/*
 * Selects rows whose string column contains a given substring, or with a type other than 2 the
 * rows whose value does not. createIndex walks every entry of the column's group map and ORs the
 * row index of each matching value into a new index sized to the target table. For any type other
 * than 2 it then inverts that index. An empty pattern shows all rows for type 2.
 */
package com.fr.bi.cube.engine.calculator.filter;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.SmallGroupValueIndex;
import com.fr.bi.cube.engine.index.collection.StringReadGroupMap;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

public class StringTargetLikeFilter implements TargetFilter, UserRightFilter {
	protected String valueString;
	// 2,like 3,not like
	protected int type = 2;

	@Override
	public void parseJSON(JSONObject jsonobject, long userId) throws Exception {
		// Each parse resets the pattern to empty. A missing range key therefore leaves an empty
		// pattern, which createIndex handles before any lookup.
		valueString = new String();
		if (jsonobject.has("type")) {
			type = jsonobject.getInt("type");
		}
		if (jsonobject.has("range")) {
			// Here range is read as a single string, unlike the value array in StringTargetFilter.
			valueString = jsonobject.getString("range");
		}
	}

	@Override
	public GroupValueIndex createIndex(ColumnKey key, BITableKey targetTable) {
		BITableIndex tIndex = CubeIndexLoader.getInstance().getTableIndex(targetTable);
		// An empty pattern shows all rows for type 2, and any other type gets null.
		if(valueString == null || valueString.length() == 0){
			return type == 2 ? LargeGroupValueIndex.createAllShowIndex(tIndex.getRowCount()) : null;
		}
		StringReadGroupMap group = (StringReadGroupMap) CubeIndexLoader.getInstance().getGroup(key, targetTable);
		Iterator iter = group.entrySet().iterator();
		long rowCounter = tIndex.getRowCount();
		// rows left over after the whole 64-bit words
		int leftoverBits = (int) (rowCounter % 64);
		// The number of 64-bit words needed to hold one bit per row: whole words plus one for any
		// leftover bits. 130 rows give 130 >> 6 = 2 words plus 1 for the 2 leftover rows, so 3.
		int wordCount = (int) (rowCounter >> 6);
		if (leftoverBits != 0) {
			wordCount++;
		}
		// Matching entries are ORed into this index in place by ORINDEX.
		SmallGroupValueIndex res = new SmallGroupValueIndex(wordCount, rowCounter);
		while (iter.hasNext()) {
			Map.Entry<String, GroupValueIndex> entry = (Map.Entry<String, GroupValueIndex>) iter.next();
			// This is a case-sensitive substring test: the pattern "ab" matches "cab" and "abc"
			// but not "AB".
			if(entry.getKey().indexOf(valueString) != -1){
				res.ORINDEX(entry.getValue());
			}
		}
		// Any type other than 2 inverts the result, not only 3.
		return type == 2 ? res : res.NOT();
	}

	private StringTargetLikeFilter or(StringTargetLikeFilter filter) {
		throw new UnsupportedOperationException();
	}

	private StringTargetLikeFilter and(StringTargetLikeFilter filter) {
		throw new UnsupportedOperationException();
	}

	@Override
	public TargetFilter AND(TargetFilter filter) {
		// AND and OR with a filter of another class return this same instance.
		if (filter instanceof StringTargetLikeFilter) {
			return and((StringTargetLikeFilter) filter);
		}
		return this;
	}

	@Override
	public UserRightFilter AND(UserRightFilter filter) {
		if (filter instanceof StringTargetLikeFilter) {
			return and((StringTargetLikeFilter) filter);
		}
		return this;
	}

	@Override
	public UserRightFilter OR(UserRightFilter filter) {
		if (filter instanceof StringTargetLikeFilter) {
			return or((StringTargetLikeFilter) filter);
		}
		return this;
	}

	@Override
	public boolean isAllShow() {
		// An empty or missing pattern counts as showing all rows. size is the pattern's length in
		// characters.
		return size() == 0;
	}

	@Override
	public int size() {
		return valueString == null ? 0 : valueString.length();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + type;
		result = prime * result + ((valueString == null) ? 0 : valueString.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		StringTargetLikeFilter other = (StringTargetLikeFilter) obj;
		if (type != other.type)
			return false;
		if (valueString == null)
			return other.valueString == null;
		return valueString.equals(other.valueString);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The shallow copy shares valueString, and String is immutable.
		StringTargetLikeFilter filter = (StringTargetLikeFilter) super.clone();
		return filter;
	}
}
