/*
 * Shows a node whose summary value lies between min and max, with each end inclusive or exclusive
 * according to the closemin and closemax flags. A null value hides the node.
 */
package com.fr.bi.report.data.dimension.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;

public class NumberInRangeFilterValue extends NumberRangeFilterValue {

    @Override
    public boolean showNode(Node node, TargetGettingKey key) {
        Number valueNum = node.getSumaryValue(key);
        if (valueNum == null) {
            return false;
        }
        double value = valueNum.doubleValue();
        // With min 0, a value of 0 fails when closemin is false and passes when it is true. An
        // unset bound is an infinity, so it rejects no finite value.
        if (closemin) {
            if (value < min) {
                return false;
            }
        } else {
            if (value <= min) {
                return false;
            }

        }
        if (closemax) {
            if (value > max) {
                return false;
            }
        } else {
            if (value >= max) {
                return false;
            }
        }
        return true;
    }
}
