/*
 * Filters a date column by the selected values at the configured date group, using the column's
 * DateMapGenerator from the index loader. Type 0 returns the matching rows, and any other type
 * returns their complement.
 */
package com.fr.bi.cube.engine.calculator.filter;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;

public class DateKeyTargetFilter extends StringTargetFilter {
	private int group;

	public DateKeyTargetFilter(int group) {
		super();
		this.group = group;
	}

	@Override
	public GroupValueIndex createIndex(ColumnKey columnKey, BITableKey targetTable) {
		// With no selected values, type 0 returns null and any other type returns an index that
		// shows every row of the target table.
		if(valueSet == null || valueSet.size() == 0){
			BITableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex(targetTable);
			return type == 0 ? null : LargeGroupValueIndex
					.createAllShowIndex(tableIndex.getRowCount());
		}
		DateMapGenerator map = (DateMapGenerator) CubeIndexLoader.getInstance().getGroup(
				columnKey, targetTable);
		GroupValueIndex result = map.createGroupValueIndex(group, valueSet
				.iterator());
		// When the generator gives no index, the result is the same as when no values are
		// selected.
		if (result == null) {
			BITableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex(targetTable);
			return type == 0 ? null : LargeGroupValueIndex
					.createAllShowIndex(tableIndex.getRowCount());
		} else {
			// Non-zero types invert the matched rows with NOT.
			return type == 0 ?	result : result.NOT();
		}
	}

}
