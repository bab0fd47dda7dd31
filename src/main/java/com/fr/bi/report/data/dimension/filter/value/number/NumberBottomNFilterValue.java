/*
 * Keeps a node only when its summary value for the key is at or below the line its parent computes
 * for the lowest N children. Ties at the line pass, and a null value hides the node.
 */
package com.fr.bi.report.data.dimension.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;

public class NumberBottomNFilterValue extends NumberNFilterValue {

    @Override
    public boolean showNode(Node node, TargetGettingKey key) {
        double v = node.getParent().getChildBottomNValueLine(key, this.N);
        Number value = node.getSumaryValue(key);
        return value == null ? false : value.doubleValue() <= v;
    }
	
 
}
