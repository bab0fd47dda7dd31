package com.fr.bi.cube.engine.calculator.key.single;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.ColumnKey;

import java.util.Collection;
import java.util.Map;

/**
 * Average of a column over the rows of a node; a subtotal weighs each child's average by the
 * child's row count, which gives the average over all the rows below.
 */
public class AvgKey extends SumaryKey {
    private static final long serialVersionUID = -1545407373606574562L;

    /**
     * @param targetName not kept: a node's values are found by the key itself
     */
    public AvgKey(ColumnKey column, Map filterMap, String targetName) {
        super(column, filterMap);
    }

    @Override
    public int getSumaryType() {
        return 4;
    }

    @Override
    protected double createSumValue(GroupValueIndex gvi, BITableIndex tableIndex) {
        return tableIndex.getSUMValue(gvi, getSumaryIndex()) / gvi.get1PositionCount();
    }

    private long rowCount(Node node) {
        GroupValueIndex gvi = node.getIndex();
        if (gvi == null) {
            return 0;
        }
        if (userFilter()) {
            gvi = getFilterIndex() == null ? null : gvi.AND(getFilterIndex());
        }
        return gvi == null ? 0 : gvi.get1PositionCount();
    }

    @Override
    public Double calculateChildNodes(TargetGettingKey key, Collection<Node> nodes) {
        double sum = 0;
        long count = 0;
        for (Node n : nodes) {
            Number v = n.getSumaryValue(key);
            long c = rowCount(n);
            if (v != null && c > 0) {
                sum += v.doubleValue() * c;
                count += c;
            }
        }
        return count == 0 ? null : new Double(sum / count);
    }
}
