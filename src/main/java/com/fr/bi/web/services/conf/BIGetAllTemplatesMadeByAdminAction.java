/*
 * Handles get_all_template_made_by_admin by comparing the requesting user's ID with the super
 * manager's ID. On a match, it replies with a JSON array of the system report nodes' JSON configs,
 * in list order.
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.fs.BIReportNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 检查当前使用的是否是超级管理员，如果是给出超级管理员创建的模板目录（以BIReportNode的方式给出）
 */
public class BIGetAllTemplatesMadeByAdminAction extends AbstractBIConfigureAction {
	@Override
	public String getCMD() {
		return "get_all_template_made_by_admin";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req,
			HttpServletResponse resp) throws Exception {
		long currentUserID = ServiceUtils.getCurrentUserID(req);
		long superManagerID = UserControl.getInstance().getSuperManagerID();
		JSONArray result = new JSONArray();
		// Any other user still gets a reply, an empty JSON array, rather than an error.
		if (currentUserID == superManagerID) {
			SystemManagerFavoriteAndADHOC rmInstance = SystemManagerFavoriteAndADHOC.getInstance();
			List brns = rmInstance.findSysBIReportNodes();
			int size = brns.size();
			for (int i = 0; i < size; i++) {
				BIReportNode biReportNode = (BIReportNode) brns.get(i);
				result.put(biReportNode.createJSONConfig());
			}
		}
		WebUtils.printAsJSON(resp, result);
	}
}
