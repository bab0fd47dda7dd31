package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.json.ParseJSON;

import java.util.List;
import java.util.Map;

public interface ResultFilter extends ParseJSON{
	public List<String> getUsedTargets();
	public boolean showNode(BIDimension dimension, Node node, Map<String, TargetGettingKey> targetKeys);
}
