/*
 * Answers "get_full_path_by_a_target_and_a_dimension" with every relation path between a target's
 * table and a dimension, as an array of arrays of relation JSON. The table comes from the target's
 * "table_infor", and the paths come from
 * BIGetUnavailableDimensionMapsByTargetsAndDimensions.createNewRelationListByJson. A null result
 * gives an empty array.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetFullPathByATargetAndADimension extends AbstractBIDeziAction{

	@Override
	public String getCMD() {
		return "get_full_path_by_a_target_and_a_dimension";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		String target = WebUtils.getHTTPRequestParameter(req, "target");
		String dimension = WebUtils.getHTTPRequestParameter(req, "dimension");
		// The target must carry "table_infor", or getJSONObject throws.
		JSONObject table = new JSONObject(target).getJSONObject("table_infor");
		JSONObject dimension_view = new JSONObject(dimension);
		BITableRelation[][] relations = BIGetUnavailableDimensionMapsByTargetsAndDimensions.createNewRelationListByJson(table, dimension_view);
		JSONArray json = new JSONArray();
		if (relations != null) {
			for (int i = 0; i < relations.length; i++) {
				JSONArray array = new JSONArray();
				// Each inner array lists one path's relations in the order the path gives them.
				for (BITableRelation re : relations[i]) {
					array.put(re.createJSON());
				}
				json.put(array);
			}
		}
		WebUtils.printAsJSON(res, json);
	}

}
