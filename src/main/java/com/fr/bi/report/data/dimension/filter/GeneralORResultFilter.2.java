package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;

import java.util.Map;

public class GeneralORResultFilter extends GeneralResultFilter {

	@Override
	public boolean showNode(BIDimension dimension, Node node, Map<String, TargetGettingKey> targetKeys) {
		int len = childs.length;
		for(int i = 0; i < len; i++) {
			// 如果有一个满足即视为满足
			if(childs[i].showNode(dimension, node, targetKeys)) {
				return true;
			}
		}
		// 否则都不满足则不满足
		return false;
	}
}
