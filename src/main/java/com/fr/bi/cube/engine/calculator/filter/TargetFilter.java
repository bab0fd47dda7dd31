/*
 * A filter, parsed from JSON with a user id, that builds a column's row index for a target table
 * and ANDs with other filters.
 */
package com.fr.bi.cube.engine.calculator.filter;

import com.fr.bi.cube.engine.base.ParseJSONWithUID;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;

public interface TargetFilter extends ParseJSONWithUID {

	GroupValueIndex createIndex(ColumnKey key, BITableKey targetTable);
	
	TargetFilter AND(TargetFilter filter);
}
