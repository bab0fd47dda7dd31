package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.dimension.filter.value.number.NumberBottomNFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberInRangeFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberLargeThanOREqualsAvgFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberNotInRangeFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberNotNullFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberNullFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberSmallThanAvgFilterValue;
import com.fr.bi.report.data.dimension.filter.value.number.NumberTopNFilterValue;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TargetValueDimensionFilter implements ResultFilter {
	private String target_name;

	private NumberFilterValue filterValue;

	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		if (jo.has("target_name")) {
			this.target_name = jo.getString("target_name");
		}
		if (jo.has("type")) {
			switch (jo.getInt("type")) {
				case 0 :
					filterValue = new NumberInRangeFilterValue();
					break;
				case 1 :
					filterValue = new NumberNotInRangeFilterValue();
					break;
				case 2 :
					filterValue = new NumberLargeThanOREqualsAvgFilterValue();
					break;
				case 3 :
					filterValue = new NumberSmallThanAvgFilterValue();
					break;
				case 4 :
					filterValue = new NumberNullFilterValue();
					break;
				case 5 :
					filterValue = new NumberNotNullFilterValue();
					break;
				case 6 :
					filterValue = new NumberTopNFilterValue();
					break;
				case 7 :
					filterValue = new NumberBottomNFilterValue();
					break;
			}
			if (filterValue != null) {
				filterValue.parseJSON(jo);
			}
		}
	}

	@Override
	public List<String> getUsedTargets() {
		List<String> details = new ArrayList<String>();
		details.add(target_name);
		return details;
	}

	@Override
	public boolean showNode(BIDimension dimension, Node node, Map<String, TargetGettingKey> targetKeys) {
		if(filterValue != null) {
			return filterValue.showNode(node, targetKeys.get(target_name));
		}
		return false;
	}
}
