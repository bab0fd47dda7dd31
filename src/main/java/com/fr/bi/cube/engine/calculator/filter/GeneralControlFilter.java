/*
 * Builds a row index for a nested and/or condition tree. parseJSON turns each entry into either a
 * nested group (when the entry has andor) or a column paired with a range filter. createIndex then
 * walks the tree, computes each leaf through a relation path to the target table, and folds the
 * results with AND when andor is "and" and with OR otherwise. createIndex stores the target table
 * in a field that getIndex reads, so leaves can be resolved only after that field is set.
 */
package com.fr.bi.cube.engine.calculator.filter;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.design.session.ColumnKeyAndFilter;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public class GeneralControlFilter implements UserRightFilter {
	private ArrayList condition;
	private String andor;
	private BITableKey key;

	/**
	 * Both combinators return null, so this filter cannot be merged with another one through this
	 * interface.
	 */
	@Override
	public UserRightFilter OR(UserRightFilter userRightFilter) {
		return null;
	}

	@Override
	public UserRightFilter AND(UserRightFilter userRightFilter) {
		return null;
	}

	@Override
	public GroupValueIndex createIndex(ColumnKey columnKey,
			BITableKey targetTable) {
		return createIndex(null, columnKey, targetTable);
	}

	public GroupValueIndex createIndex(ColumnKey columnKeys[], ColumnKey columnKey,
			BITableKey targetTable) {
		// Set before the tree is walked, because getIndex builds relation paths from it; nested
		// groups set it again to the same table.
		key = targetTable;
		GroupValueIndex result = null;
		Iterator it = condition.iterator();
		// Any andor value other than "and" folds the items with OR.
		if (ComparatorUtils.equals(andor, "and")) {
			while (it.hasNext()) {
				Object item = it.next();
				GroupValueIndex itemIndex = null;
				if (item instanceof GeneralControlFilter) {
					itemIndex = ((GeneralControlFilter) item).createIndex(columnKeys, columnKey,
							targetTable);
				} else {
					ColumnKeyAndFilter columnFilter = (ColumnKeyAndFilter) item;
					try {
						// Only the first column key of a leaf is used.
						itemIndex = getIndex(columnKeys, columnFilter.ck[0], columnFilter.uf);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
				// The first item's index seeds the result, so an empty condition list returns
				// null.
				if (result == null) {
					result = itemIndex;
				} else {
					result = result.AND(itemIndex);
				}
			}
		} else {
			while (it.hasNext()) {
				Object item = it.next();
				GroupValueIndex itemIndex = null;
				if (item instanceof GeneralControlFilter) {
					itemIndex = ((GeneralControlFilter) item).createIndex(columnKeys, columnKey,
							targetTable);
				} else {
					ColumnKeyAndFilter columnFilter = (ColumnKeyAndFilter) item;
					try {
						itemIndex = getIndex(columnKeys, columnFilter.ck[0], columnFilter.uf);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
				if (result == null) {
					result = itemIndex;
				} else {
					result = result.OR(itemIndex);
				}
			}
		}
		return result;
	}

	private GroupValueIndex getIndex(ColumnKey columnKeys[],ColumnKey ck, UserRightFilter uf)
			throws Exception {
		GroupValueIndex result = null;
		// relationList holds every relation path from the leaf's table to the target; with no
		// paths, or with no filter, the leaf contributes null.
		BITableRelation relationList[][] = CubeUtils.createNewRelationList(ck, key.createKey());
		if (relationList == null) {
			return result;
		}
		if (uf == null) {
			return result;
		}
		// A path already set on a matching caller column takes priority over trying every path.
		BITableRelation[] relations = getProperRelation(columnKeys,
				this.key, ck);
		if (relations != null) {
			ck.setRelationList(relations);
			return uf.createIndex(ck, this.key);
		}
		// 没有合适的关联时，合并所有关联路径的结果
		for (BITableRelation[] relation : relationList) {

			// setRelationList changes the shared leaf key, so after the loop it holds the last
			// path tried.
			ck.setRelationList(relation);
			GroupValueIndex tmpResult = uf.createIndex(ck, this.key);
			if (result == null) {
				result = tmpResult;
			} else {
				result = result.OR(tmpResult);
			}
		}
		return result;
	}

	@Override
	public boolean isAllShow() {
		return false;
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public void parseJSON(JSONObject jo, long userId) throws Exception {
		this.condition = new ArrayList();
		this.andor = (String) jo.get("andor");
		JSONArray ja = (JSONArray) jo.get("condition");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject obj = ja.optJSONObject(i);
			// An entry that carries its own andor becomes a nested group, parsed recursively with
			// the same user.
			if (obj.has("andor")) {
				GeneralControlFilter group = new GeneralControlFilter();
				group.parseJSON(obj, userId);
				condition.add(group);
			} else {
				ColumnKey ck = parseColumnKey(obj);
				UserRightFilter uf = parseFilter(obj, userId);
				condition.add(new ColumnKeyAndFilter(
						new ColumnKey[] { ck }, uf));
			}
		}
	}

	/**
	 * 根据range的类型创建对应的过滤条件
	 */
	public UserRightFilter parseFilter( JSONObject jo, long userId) throws Exception {
		UserRightFilter filter = null;
		// The filter type follows the JSON type of range: an array gives a value list, a string a
		// like match, an object with start or end a time range, and an object with smallSide or
		// bigSide a number range; any other shape, or no range at all, returns null.
		if (jo.has("range")) {
			Object fobj = jo.get("range");
			if (fobj instanceof JSONArray) {
				filter = new StringTargetFilter();
			} else if (fobj instanceof String) {
				filter = new StringTargetLikeFilter();
			} else if (fobj instanceof JSONObject) {
				JSONObject tmp = (JSONObject) fobj;
				if (tmp.has("start") || tmp.has("end")) {
					filter = new TimeTargetFilter();
				} else if (tmp.has("smallSide") || tmp.has("bigSide")) {
					filter = new NumberTargetFilter();
				}
			}
			if(filter != null){
				filter.parseJSON(jo, userId);
				
			}
		}
		return filter;
	}

	protected ColumnKey parseColumnKey(JSONObject jo) throws Exception {
		BIDataColumn dc = null;
		if (jo.has("statistics_element")) {
			dc = new BIDataColumn();
			dc.parseJSON(jo.getJSONObject("statistics_element"));
		}
		// Returns null when the entry has no statistics_element.
		return dc == null ? null : dc.createColumnKey();
	}
	
	private BITableRelation[] getProperRelation(ColumnKey columnKeys[],
			BITableKey targetKey, ColumnKey columnKey) {
		// Returns the path of the first caller column that is on the same table and has a
		// non-empty path to the target; for example, keys [A on T1 with no path, B on T1 with path
		// P] give P.
		if(columnKeys == null || columnKeys.length == 0){
			return null;
		}
		int len = columnKeys.length;
		for (int i = 0; i < len; i++) {
			if (columnKey.tableEquals(columnKeys[i])
					&& columnKeys[i].getRelationList(targetKey).length > 0) {
				return columnKeys[i].getRelationList(targetKey);
			} 
		}
		return null;
	}
}
