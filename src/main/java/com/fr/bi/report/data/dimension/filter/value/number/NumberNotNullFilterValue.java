/*
 * Shows a node exactly when its summary value for the key is present, whatever that value is.
 */
package com.fr.bi.report.data.dimension.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;

public class NumberNotNullFilterValue extends NumberNoneValueFilterValue {
    @Override
    public boolean showNode(Node node, TargetGettingKey key) {
        return node.getSumaryValue(key) != null;
    }

}
