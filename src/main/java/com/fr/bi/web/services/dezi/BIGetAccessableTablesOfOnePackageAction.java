/*
 * Answers "get_accessable_tables_of_one_package" by printing one analysis package, with its table
 * names, as JSON. The package is looked up by name through BIBusiPackManager for the current
 * design session. A non-design session and an unknown package both give an empty JSON object, so
 * the client cannot tell these two cases apart.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONObject;
import com.fr.web.core.A.r;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetAccessableTablesOfOnePackageAction extends AbstractBIDeziAction{

	@Override
	public String getCMD() {
		return "get_accessable_tables_of_one_package";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		SessionIDInfor sic = r.B(sessionID);
		// instanceof also rejects a null session info, which then gets "{}".
		if(!(sic instanceof BIDesignSessionIDInfo)){
				WebUtils.printAsJSON(res, new JSONObject());
				return;
		}
		BIDesignSessionIDInfo info = (BIDesignSessionIDInfo)sic;
		String packName = WebUtils.getHTTPRequestParameter(req, "package_name");
		BIBusiPack pack = BIBusiPackManager.getInstance().getAnalysisUsePackByName(info, packName);
		// getAnalysisUsePackByName gives null when this session has no package of that name; that
		// case also prints "{}".
		if(pack == null){
			WebUtils.printAsJSON(res, new JSONObject());
			return;
		}
		WebUtils.printAsJSON(res, pack.asJsonWithTablesNamesDezi());
	}

}
