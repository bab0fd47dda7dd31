/*
 * Takes a column's largest value in a group through the table index, and for a subtotal picks the
 * largest non-null child value. The comparison sits in isBetter so MinKey can reuse the same loop.
 */
package com.fr.bi.cube.engine.calculator.key.single;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.ColumnKey;

import java.util.Collection;
import java.util.Map;

/**
 * Largest value of a column; a subtotal is the largest of the children's values.
 */
public class MaxKey extends SumaryKey {
    private static final long serialVersionUID = 8001364460214838021L;

    public MaxKey(ColumnKey column, Map filterMap) {
        super(column, filterMap);
    }

    @Override
    public int getSumaryType() {
        return 1;
    }

    @Override
    protected double createSumValue(GroupValueIndex gvi, BITableIndex tableIndex) {
        return tableIndex.getMAXValue(gvi, getSumaryIndex());
    }

    /**
     * True when v should replace the current best; strictly greater, so on a tie the earlier
     * child's value stays.
     */
    protected boolean isBetter(double v, double current) {
        return v > current;
    }

    /**
     * Null children are skipped and the first non-null value seeds the result; with none the
     * result is null. E.g. children 3, null, 7 give 7.
     */
    @Override
    public Double calculateChildNodes(TargetGettingKey key, Collection<Node> nodes) {
        Double result = null;
        for (Node n : nodes) {
            Number v = n.getSumaryValue(key);
            if (v != null && (result == null || isBetter(v.doubleValue(), result))) {
                result = v.doubleValue();
            }
        }
        return result;
    }
}
