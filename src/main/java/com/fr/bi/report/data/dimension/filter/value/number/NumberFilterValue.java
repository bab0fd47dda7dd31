/*
 * Base of the numeric filters. Subclasses decide, from a node's summary value for a key, whether
 * that node is shown.
 */
package com.fr.bi.report.data.dimension.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.filter.value.FilterValue;

public abstract class  NumberFilterValue implements FilterValue{
	public abstract boolean  showNode(Node node, TargetGettingKey key);
}
