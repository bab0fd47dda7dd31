/*
 * Handles get_all_business_packages by replying with the business package manager's JSON including
 * package counts, or with a JSON object holding invalid set to true when BIDataUtils reports an
 * invalid state.
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.util.BIDataUtils;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetAllBusinessPackagesAction extends AbstractBIConfigureAction {
	@Override
	public String getCMD() {
		return "get_all_business_packages";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req,
			HttpServletResponse resp) throws Exception {
		if(BIDataUtils.isInvalid()){
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("invalid", true);
			WebUtils.printAsJSON(resp, jsonObject);
			return;
		}
		WebUtils.printAsJSON(resp, BIBusiPackManager.getInstance()
				.asJsonWithPackageCount());
	}
}
