/*
 * Sums a column over a group through the table index, summary type 0, and builds a subtotal by
 * adding the children's values; CountKey inherits this roll-up.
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
 * Sum of a column; a subtotal is the sum of the children's sums.
 */
public class SumKey extends SumaryKey {
    private static final long serialVersionUID = 2305071227633377001L;

    public SumKey(ColumnKey column, Map filterMap) {
        super(column, filterMap);
    }

    @Override
    public int getSumaryType() {
        return 0;
    }

    @Override
    protected double createSumValue(GroupValueIndex gvi, BITableIndex tableIndex) {
        return tableIndex.getSUMValue(gvi, getSumaryIndex());
    }

    /**
     * The result stays null until some child has a value, so a parent of all-empty children is
     * null rather than 0; children 2, null, 5 give 7.0.
     */
    @Override
    public Double calculateChildNodes(TargetGettingKey key, Collection<Node> nodes) {
        Double result = null;
        for (Node n : nodes) {
            Number v = n.getSumaryValue(key);
            if (v != null) {
                result = (result == null ? 0 : result) + v.doubleValue();
            }
        }
        return result;
    }
}
