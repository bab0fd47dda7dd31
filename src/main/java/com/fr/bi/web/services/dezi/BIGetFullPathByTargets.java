/*
 * Maps each new target to the relation path linking it to one dimension. It uses a map from
 * dimension name to the statistics element the first target used for that dimension. The answer
 * holds the dimension's name and type and a "map" array of {nameIndex, target_relation} entries. A
 * target is listed only when exactly one path exists; a target with no table object, no path or
 * several paths is left out.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetFullPathByTargets extends AbstractBIDeziAction{

	@Override
	public String getCMD() {
		return "get_full_path_by_targets";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		String firstTargetDimensionMap = WebUtils.getHTTPRequestParameter(req, "firstTargetDimensionMap");
		String newTargets = WebUtils.getHTTPRequestParameter(req, "newTargets");
		String dimension = WebUtils.getHTTPRequestParameter(req, "dimension");
		JSONArray targets = new JSONArray(newTargets);
		JSONObject dimension_view = new JSONObject(dimension);
		JSONArray firstTarget = new JSONArray(firstTargetDimensionMap);
		Map<String, JSONObject> queryMap = new HashMap<String, JSONObject>();
		for(int i = 0; i < firstTarget.length(); i++){
			JSONObject ob = firstTarget.getJSONObject(i);
			// A later entry with the same dimension name replaces an earlier one.
			queryMap.put(ob.getString("nameOfDimension"), ob.getJSONObject("statistics_element"));
		}
		JSONObject dimension_json = new JSONObject();
		JSONArray useTarget = new JSONArray();
		String nameOfDimension = dimension_view.getString("name");
		dimension_json.put("name", nameOfDimension);
		dimension_json.put("type", dimension_view.getInt("type"));
		dimension_json.put("map", useTarget);
		for(int i = 0; i < targets.length(); i++){
			JSONObject tar_ob = targets.getJSONObject(i);
			// "table_infor" is preferred over "statistics_element"; a target with neither is
			// skipped.
			JSONObject table = tar_ob.has("table_infor") ? targets.getJSONObject(i).getJSONObject("table_infor") : tar_ob.has("statistics_element") ? targets.getJSONObject(i).getJSONObject("statistics_element") : null;
			if(table != null){
				// The lookup depends only on the dimension name, so it is the same for every
				// target; if the name is not in the map, "map" stays empty.
				JSONObject queryOb = queryMap.get(nameOfDimension);
				if(queryOb != null){
					BITableRelation[][] relations = BIGetFullPathByTargetsAndDimensions.createNewRelationListByJson(table, queryOb);
					// For example, a target with two paths is skipped, so entries can leave gaps;
					// nameIndex keeps each target's position in newTargets so the client can still
					// match them.
					if(relations == null || relations.length != 1){
						continue;
					}
					JSONArray relation = new JSONArray();
					for(BITableRelation r : relations[0]) {
						relation.put(r.createJSON());
					}
					JSONObject json = new JSONObject();
					json.put("nameIndex", i);
					json.put("target_relation", relation);
					useTarget.put(json);
				}
			}
		}
	 	WebUtils.printAsJSON(res, dimension_json);
	}

}
