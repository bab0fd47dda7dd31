/*
 * Smallest value of a column per group via getMINValue; subtotals come from MaxKey's loop, which
 * keeps the smallest child because isBetter is flipped; summary type 2.
 */
package com.fr.bi.cube.engine.calculator.key.single;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.store.ColumnKey;

import java.util.Map;

/**
 * Smallest value of a column; a subtotal is the smallest of the children's values.
 */
public class MinKey extends MaxKey {
    private static final long serialVersionUID = -3176384407624123946L;

    public MinKey(ColumnKey column, Map filterMap) {
        super(column, filterMap);
    }

    @Override
    public int getSumaryType() {
        return 2;
    }

    @Override
    protected double createSumValue(GroupValueIndex gvi, BITableIndex tableIndex) {
        return tableIndex.getMINValue(gvi, getSumaryIndex());
    }

    /**
     * For children 4, null, 2 the inherited loop yields 2.
     */
    @Override
    protected boolean isBetter(double v, double current) {
        return v < current;
    }
}
