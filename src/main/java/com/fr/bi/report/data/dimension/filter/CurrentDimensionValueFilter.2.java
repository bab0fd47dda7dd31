package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.dimension.filter.value.string.StringEndWithFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringINFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringLikeFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringNotINFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringNotLikeFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringNotNullFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringNullFilterValue;
import com.fr.bi.report.data.dimension.filter.value.string.StringStartWithFilterValue;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CurrentDimensionValueFilter implements ResultFilter {
	private StringFilterValue filterValue;

	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		if (jo.has("type")) {
			switch (jo.getInt("type")) {
				case 0 :
					filterValue = new StringINFilterValue();
					break;
				case 1 :
					filterValue = new StringNotINFilterValue();
					break;
				case 2 :
					filterValue = new StringLikeFilterValue();
					break;
				case 3 :
					filterValue = new StringNotLikeFilterValue();
					break;
				case 4 :
					filterValue = new StringNullFilterValue();
					break;
				case 5 :
					filterValue = new StringNotNullFilterValue();
					break;
				case 6 :
					filterValue = new StringStartWithFilterValue();
					break;
				case 7 :
					filterValue = new StringEndWithFilterValue();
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
		return details;
	}

	@Override
	public boolean showNode(BIDimension dimension, Node node, Map<String, TargetGettingKey> targetKeys) {
		if(filterValue != null) {
			return filterValue.showNode(dimension, node);
		}
		return true;
	}
}
