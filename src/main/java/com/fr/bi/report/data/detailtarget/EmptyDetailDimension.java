/*
 * A named placeholder detail column that supplies an EmptyColumnKey, returns null for every row
 * and adds no relations. It can therefore fill a slot in a detail table without reading any cube
 * data.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.EmptyColumnKey;
import com.fr.bi.report.data.BITargetAndDimension;

import java.util.Set;

public class EmptyDetailDimension extends BITargetAndDimension implements BIDetailTarget{

	/**
	 * Only the name is set; the JSON is never parsed.
	 */
	public EmptyDetailDimension(String dimensionName){
		this.setName(dimensionName);
	}
	
	@Override
	public ColumnKey createSumaryKey() {
		return new EmptyColumnKey();
	}

	@Override
	public Object createDetailValue(ColumnKey ck, Integer row) {
		return null;
	}

	@Override
	public void calculateUsedRelations(Set<ColumnFieldKey> s) {
	}

}
