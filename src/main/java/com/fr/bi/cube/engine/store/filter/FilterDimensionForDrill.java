/*
 * Flattens the objects of a JSON "widget_value" array into one key-to-value map, which
 * getDimensionMap hands out directly rather than as a copy.
 */
package com.fr.bi.cube.engine.store.filter;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;

import java.util.HashMap;
import java.util.Map;

public class FilterDimensionForDrill implements ParseJSON {
	protected Map dimensionMap = new HashMap();

	public FilterDimensionForDrill() {

	}

	@Override
	public void parseJSON(JSONObject jo) throws JSONException {
		if(jo == null){
			return;
		}
		JSONArray ja = jo.getJSONArray("widget_value");
		int len = ja.length();
		// A key repeated across objects keeps its last value; a null argument leaves the map
		// untouched, and repeated calls add to the same map.
		for (int i = 0; i < len; i++) {
			JSONObject jsonObject = ja.getJSONObject(i);
			JSONArray jArray = jsonObject.names();
			int len_loop = jArray.length();
			for(int j=0;j<len_loop;j++) {
				String key = jArray.getString(j);
				this.dimensionMap.put(key,jsonObject.get(key));
			}
		}
	}

	public Map getDimensionMap(){
		return this.dimensionMap;
	}

}
