/*
 * Shows only nodes with no summary value for the key, the exact opposite of the not-null filter.
 */
package com.fr.bi.report.data.dimension.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;

public class NumberNullFilterValue extends NumberNoneValueFilterValue {
    @Override
    public boolean showNode(Node node, TargetGettingKey key) {
        return node.getSumaryValue(key) == null;
    }
}
