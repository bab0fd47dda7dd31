/*
 * Adds an optional style to a target, parsed from "style_conditions" after the base fields.
 * getStyle returns null when that key is absent.
 */
package com.fr.bi.report.data;

import com.fr.bi.report.data.target.style.TargetStyle;
import com.fr.json.JSONObject;

public abstract  class BIStyleTarget extends BITargetAndDimension {
	

	private TargetStyle style;
	
	

	@Override
	public void parseJSON(JSONObject jo,long userId) throws Exception {
		super.parseJSON(jo,userId);
		if (jo.has("style_conditions")) {
			style = new TargetStyle();
			style.parseJSON(jo.getJSONObject("style_conditions"));
		}
	}

	public TargetStyle getStyle(){
		return style;
	}


}
