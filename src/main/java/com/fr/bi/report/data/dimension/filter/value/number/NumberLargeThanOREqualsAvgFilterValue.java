/*
 * Shows a node whose summary value for the key is at least the average its parent computes over
 * its children. A null value hides the node.
 */
package com.fr.bi.report.data.dimension.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;

public class NumberLargeThanOREqualsAvgFilterValue extends NumberNoneValueFilterValue {

    @Override
    public boolean showNode(Node node, TargetGettingKey key) {
        double v = node.getParent().getChildAVGValue(key);
        Number value = node.getSumaryValue(key);
        return value == null ? false : value.doubleValue() >= v;
    }
}
