/*
 * Returns raw cell values of one column from the cube index for a detail table, with no style
 * conditions. BIDateDetailTarget extends it to format dates. The column comes from
 * "statistics_element", and createSumaryKey and calculateUsedRelations both need it set.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.BITargetAndDimension;
import com.fr.json.JSONObject;

import java.util.Set;

public class BIStringDetailTarget extends BITargetAndDimension  implements BIDetailTarget {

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
		
		// A null or negative row means there is no row. Otherwise the cell is returned exactly as
		// the index stores it.
		if (row != null && row > -1) {

			return CubeIndexLoader.getInstance().getTableIndex(ck).getRow(ck.getColumnIndex(), row);
		}

		return null;
	}

	@Override
	public void calculateUsedRelations(Set<ColumnFieldKey> s) {
		// The set collects each column key together with its relation list. A column with a null
		// or empty relation list adds nothing.
		BITableRelation[] btrs = column.getRelationList();
		if(btrs != null && btrs.length > 0){
			s.add(new ColumnFieldKey(column,btrs));
		}
	}

}
