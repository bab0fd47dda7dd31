/*
 * Answers the "get_accessable_search_result" command with a keyword search over business packages,
 * printed as JSON. The request's keyword, package, connection and table parameters go unchanged to
 * BIBusiPackManager.search4keywordAsJson, together with the design session info. A session that is
 * not a design session gets an empty JSON object instead.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONObject;
import com.fr.web.core.A.r;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetAccessableSearchResultAction extends AbstractBIDeziAction{

	@Override
	public String getCMD() {
		return "get_accessable_search_result";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		SessionIDInfor sic = r.B(sessionID);
		// instanceof is also false for null, so a null session info ends here with "{}" rather
		// than with an exception.
		if(!(sic instanceof BIDesignSessionIDInfo)){
				WebUtils.printAsJSON(res, new JSONObject());
				return;
		}
		BIDesignSessionIDInfo info = (BIDesignSessionIDInfo)sic;
		String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");
		String package_name = WebUtils.getHTTPRequestParameter(req, "package_name");
		String connection_name = WebUtils.getHTTPRequestParameter(req, "connection_name");
		String table = WebUtils.getHTTPRequestParameter(req, "table_name");
		// The table name is passed before the connection name, which is not the order in which the
		// parameters are read above.
		WebUtils.printAsJSON(res, BIBusiPackManager.getInstance().search4keywordAsJson(info, keyword, package_name,table, connection_name));
	}

}
