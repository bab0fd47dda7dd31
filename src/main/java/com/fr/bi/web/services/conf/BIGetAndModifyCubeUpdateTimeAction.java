/*
 * Reads and optionally changes the scheduled cube update time: when both request values are
 * present it stores them in the business pack manager, persists that manager through the current
 * environment and passes the same values to the cube manager, then replies with the stored hour
 * and frequency as JSON.
 */
package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetAndModifyCubeUpdateTimeAction extends AbstractBIConfigureAction {

	@Override
	public String getCMD() {
		return "get_and_modify_cube_update_time_action";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req, final HttpServletResponse res) throws Exception {
		String time = WebUtils.getHTTPRequestParameter(req, "value");
		String frequencyString = WebUtils.getHTTPRequestParameter(req, "frequency");
		// Both parameters must be non-blank or nothing changes; non-numeric text makes
		// Integer.valueOf throw before anything is stored.
		if(!StringUtils.isBlank(time) && !StringUtils.isBlank(frequencyString)) {
			int hour = Integer.valueOf(time);
			int frequency = Integer.valueOf(frequencyString);
			BIBusiPackManager.getInstance().setUpdateTime(hour, frequency);
			FRContext.getCurrentEnv().writeResource(BIBusiPackManager.getInstance());
			CubeManager.getCubeManager().setCubeGenerationHour(hour, frequency);
		}
		JSONObject wjo = new JSONObject();
		wjo.put("hour", BIBusiPackManager.getInstance().getUpdateHour());
		wjo.put("frequency", BIBusiPackManager.getInstance().getUpdateFrequency());
		WebUtils.printAsJSON(res, wjo);
	}
}
