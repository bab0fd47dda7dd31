package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;

import java.util.Map;

public class GeneralANDResultFilter extends GeneralResultFilter {

	@Override
	public boolean showNode(BIDimension dimension, Node node, Map<String, TargetGettingKey> targetKeys) {
		int len = childs.length;
		for(int i = 0; i < len; i++) {
			// 如果有一个不满足即视为不满足
			if(!childs[i].showNode(dimension, node, targetKeys)) {
				return false;
			}
		}
		// 否则都满足则满足
		return true;
	}
}
