/*
 * Looks up the final version of a named package and replies with its tables as JSON, either names
 * only or with table relations.
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取一个数据集下的表信息，默认只有表名没有字段信息
 */
public class BIGetBriefTablesOfOnePackageAction extends AbstractBIConfigureAction {

	@Override
	public String getCMD() {
		return "get_brief_tables_of_one_package";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String packageName = com.fr.web.utils.WebUtils.getHTTPRequestParameter(req, "package_name");
		String isCardShow = com.fr.web.utils.WebUtils.getHTTPRequestParameter(req, "is_card_show");

		BIBusiPack pack = BIBusiPackManager.getInstance().getFinalVersionOfPackByName(packageName);

		// An unknown package name yields an empty JSON object rather than an error.
		if (pack == null) {
			WebUtils.printAsJSON(res, new JSONObject());
		} else if (StringUtils.isEmpty(isCardShow)) {
			WebUtils.printAsJSON(res, pack.asJsonWithTableNames());
		} else {
			WebUtils.printAsJSON(res, pack.asJsonWithTableRelations());
		}

	}
}
