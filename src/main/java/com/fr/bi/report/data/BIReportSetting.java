/*
 * Reads two optional JSON arrays of string arrays, the dimension groups and the target groups,
 * into fields that subclasses read after calling parseJSON. A missing key leaves the field as it
 * was, which starts as an empty outer array.
 */
package com.fr.bi.report.data;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;

public abstract class BIReportSetting implements ParseJSON {

	protected String[][] groups_of_dimensions = new String[0][];
	protected String[][] groups_of_targets = new String[0][];

	@Override
	public void parseJSON(JSONObject jo) throws Exception {

		if (jo.has("groups_of_dimensions")) {
			groups_of_dimensions = jsonArrayToStringArray(jo
					.getJSONArray("groups_of_dimensions"));
		}
		if (jo.has("groups_of_targets")) {
			groups_of_targets = jsonArrayToStringArray(jo
					.getJSONArray("groups_of_targets"));
		}

	}

	/**
	 * Builds a jagged String array that keeps each inner length. For example, [["a","b"],["c"]]
	 * gives two rows of lengths 2 and 1.
	 */
	private static String[][] jsonArrayToStringArray(JSONArray jsonArray)
			throws JSONException {

		String[][] strValues = new String[jsonArray.length()][];

		for (int i = 0, len = jsonArray.length(); i < len; i++) {

			JSONArray jsonArr = jsonArray.getJSONArray(i);

			String[] strArr = new String[jsonArr.length()];

			for (int j = 0, len2 = jsonArr.length(); j < len2; j++) {
				strArr[j] = jsonArr.getString(j);
			}

			strValues[i] = strArr;
		}

		return strValues;
	}

}
