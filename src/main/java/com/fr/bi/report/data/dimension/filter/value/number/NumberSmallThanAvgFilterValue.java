/*
 * Shows a node whose summary value is strictly below its parent's average over its children. It
 * complements the at-or-above-average filter, except that a null value fails both.
 */
package com.fr.bi.report.data.dimension.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;

public class NumberSmallThanAvgFilterValue  extends NumberNoneValueFilterValue {
    @Override
    public boolean showNode(Node node, TargetGettingKey key) {
        double v = node.getParent().getChildAVGValue(key);
        Number value = node.getSumaryValue(key);
        return value == null ? false : value.doubleValue() < v;
    }
 }
