/*
 * Replies with the cube log as JSON, built by the log manager's createJSON; no request parameters
 * are read.
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.log.BILogManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetCubeLogAction extends AbstractBIConfigureAction {
	
	@Override
	public String getCMD() {
		return "get_cube_log";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		
		WebUtils.printAsJSON(res, BILogManager.getInstance().createJSON());
	}
}
