/*
 * Counts the rows of a group instead of reading a column, and keeps SumKey's roll-up, so a
 * subtotal adds the children's counts; summary type 3.
 */
package com.fr.bi.cube.engine.calculator.key.single;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.store.ColumnKey;

import java.util.Map;

/**
 * Count of rows; a subtotal is the sum of the children's counts.
 */
public class CountKey extends SumKey {
    private static final long serialVersionUID = -6048126409862433425L;

    public CountKey(ColumnKey column, Map filterMap) {
        super(column, filterMap);
    }

    @Override
    public int getSumaryType() {
        return 3;
    }

    /**
     * The result is the number of set bits, e.g. a group of rows 2, 5 and 9 gives 3.
     */
    @Override
    protected double createSumValue(GroupValueIndex gvi, BITableIndex tableIndex) {
        return gvi.get1PositionCount();
    }
}
