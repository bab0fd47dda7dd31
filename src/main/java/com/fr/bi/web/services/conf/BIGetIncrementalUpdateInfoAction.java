/*
 * Reports whether a table field has an incremental update setting: the config parameter is parsed
 * into a table field, whose key is looked up in the connection manager.
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BIIncrementalUpdateTable;
import com.fr.bi.aconfig.BITableRelation.BITableField;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetIncrementalUpdateInfoAction extends AbstractBIConfigureAction {

	@Override
	public String getCMD() {
		return "get_incremental_update_action";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String configString = WebUtils.getHTTPRequestParameter(req, "config");
		// Text that is not a valid JSON object makes this constructor throw before any lookup.
		JSONObject jso = new JSONObject(configString);
		BITableField tableField = new BITableField();
		tableField.parseJSON(jso);
		BIIncrementalUpdateTable config = BIConnectionManager.getInstance().getIncrementalTable(tableField.createKey());
		JSONObject wjo = new JSONObject();
		// Type 0 means no setting and carries no hour or frequency; type 1 adds both.
		if (config == null) {
			wjo.put("type", 0);
		} else {
			wjo.put("type", 1);
			wjo.put("hour", config.getHour());
			wjo.put("frequency", config.getFrequency());
		}
		WebUtils.printAsJSON(res, wjo);
	}

}
