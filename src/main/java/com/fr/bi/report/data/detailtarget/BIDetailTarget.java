/*
 * Contract for a detail target: the column key it reads, the cell value for a given row, and the
 * relations it adds to a shared set.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.BINameTargetAndDimension;

import java.util.Set;

/**
 *
 * 明细的指标
 *
 */
public interface BIDetailTarget extends BINameTargetAndDimension {

	ColumnKey createSumaryKey();

	Object createDetailValue(ColumnKey ck, Integer row);

	void calculateUsedRelations(Set<ColumnFieldKey> s);
}
