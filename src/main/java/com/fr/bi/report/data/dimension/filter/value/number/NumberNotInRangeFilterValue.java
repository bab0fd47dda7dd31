/*
 * Exact complement of the in-range test. A node is shown when its summary value is null, or when
 * it falls outside min and max under the same inclusive or exclusive flags.
 */
package com.fr.bi.report.data.dimension.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;

public class NumberNotInRangeFilterValue extends NumberRangeFilterValue {

    @Override
    public boolean showNode(Node node, TargetGettingKey key) {
        Number valueNum = node.getSumaryValue(key);
        if (valueNum == null) {
            // Null counts as outside the range, so nodes with no value are kept.
            return true;
        }
        double value = valueNum.doubleValue();
        if (closemin) {
            if (value < min) {
                return true;
            }
        } else {
            if (value <= min) {
                return true;
            }

        }
        if (closemax) {
            if (value > max) {
                return true;
            }
        } else {
            if (value >= max) {
                return true;
            }
        }
        return false;
    }
}
