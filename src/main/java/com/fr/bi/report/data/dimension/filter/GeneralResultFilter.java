/*
 * Base for AND and OR filter groups. parseJSON builds one child filter per "condition" entry
 * through parseFilter, which picks a filter type from the keys present and recurses for nested
 * groups. getUsedTargets merges the target names of all non-null children.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class GeneralResultFilter implements ResultFilter {
	protected ResultFilter[] childs;

	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		if (jo.has("condition")) {
			JSONArray filters = jo.getJSONArray("condition");
			this.childs = new ResultFilter[filters.length()];
			int len = childs.length;
			for(int i = 0; i < len; i++) {
				this.childs[i] = GeneralResultFilter.parseFilter(filters.getJSONObject(i));
			}
		}
	}

	public static ResultFilter parseFilter(JSONObject jo) throws Exception {
		ResultFilter filter = null;
		// Key order decides the type: "andor" first, then "expression", then "target_name",
		// otherwise a current-dimension filter; any "andor" value other than "and" gives OR.
		if(jo.has("andor")) {
			if(ComparatorUtils.equals(jo.getString("andor"), "and")) {
				filter = new GeneralANDResultFilter();
			} else {
				filter = new GeneralORResultFilter();
			}
		} else if(jo.has("expression")) {
			filter = new FormulaValueFilter();
		} else if(jo.has("target_name")) {
			filter = new TargetValueDimensionFilter();
		} else {
			filter = new CurrentDimensionValueFilter();
		}
		filter.parseJSON(jo);
		return filter;
	}

	@Override
	public List<String> getUsedTargets() {
		List<String> details = new ArrayList<String>();
		if(childs != null) {
			// Duplicates are kept, and a group whose childs were never parsed returns an empty
			// list.
			for(int i = 0, len = childs.length; i < len; i++) {
				if(childs[i] != null) {
					List<String> temp = childs[i].getUsedTargets();
					details.addAll(temp);
				}
			}
		}
		return details;
	}
}
