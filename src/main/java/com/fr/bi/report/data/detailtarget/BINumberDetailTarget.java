/*
 * A styled detail target that returns raw cell values of one column from the cube index. The
 * column is parsed from "statistics_element", and createSumaryKey and calculateUsedRelations
 * dereference it, so that key must be present.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.BIStyleTarget;
import com.fr.json.JSONObject;

import java.util.Set;

public class BINumberDetailTarget extends BIStyleTarget implements BIDetailTarget {

	private BIDataColumn column;

	@Override
	public void parseJSON(JSONObject jo, long userId)
			throws Exception {
		super.parseJSON(jo, userId);
		if (jo.has("statistics_element")) {
			column = new BIDataColumn();
			column.parseJSON(jo.getJSONObject("statistics_element"));
		}
	}

	@Override
	public ColumnKey createSumaryKey() {
		return column.createColumnKey();
	}

	@Override
	public Object createDetailValue(ColumnKey ck, Integer row) {

		// A null or negative row means there is no row and gives null. Otherwise the stored value
		// is returned without formatting.
		if (row != null && row > -1) {

			return CubeIndexLoader.getInstance().getTableIndex(ck).getRow(ck.getColumnIndex(), row);
		}

		return null;
	}

	@Override
	public void calculateUsedRelations(Set<ColumnFieldKey> s) {
		// Only a column with at least one relation is added, keyed by the column together with its
		// relation list. A column without relations leaves the set unchanged.
		BITableRelation[] btrs = column.getRelationList();
		if(btrs != null && btrs.length > 0){
			s.add(new ColumnFieldKey(column,btrs));
		}
	}



}
