package com.fr.bi.cube.engine.store.filter;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * The drill selection of a widget whose widget_value is one object (dimension name to value).
 */
public class FilterTargetForDrill extends FilterDimensionForDrill {

	public FilterTargetForDrill() {
	}

	@Override
	public void parseJSON(JSONObject jo) throws JSONException {
		if (jo == null) {
			return;
		}
		JSONObject value = jo.getJSONObject("widget_value");
		JSONArray names = value.names();
		for (int i = 0, len = names == null ? 0 : names.length(); i < len; i++) {
			String key = names.getString(i);
			this.dimensionMap.put(key, value.get(key));
		}
	}
}
