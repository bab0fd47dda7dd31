/*
 * Handles the set_general_control_value command by parsing a general control filter from the value
 * parameter, using the current user's ID. The filter is stored in the design session under a
 * suffixed control name, with no columns. Only a design session whose value carries a condition
 * key leads to any change.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.cube.engine.calculator.filter.GeneralControlFilter;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.A.r;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BISetGeneralControlValueAction extends AbstractBIDeziAction {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor session = r.B(sessionID);
        if (session != null && session instanceof BIDesignSessionIDInfo) {
            long userId = ServiceUtils.getCurrentUserID(req);
            BIDesignSessionIDInfo designSession = (BIDesignSessionIDInfo) session;
            String controlName = WebUtils.getHTTPRequestParameter(req, "name");
            String valuesStr = WebUtils.getHTTPRequestParameter(req, "value");
            JSONObject jo = new JSONObject(valuesStr);
            // The suffix keeps this entry's key apart from one stored under the same plain name by
            // set_control_value; for example, "area" becomes "area__##__".
            controlName += "__##__";
            if(jo.has("condition")) {
                GeneralControlFilter filter = new GeneralControlFilter();
                filter.parseJSON(jo, userId);
                designSession.setControlValue(controlName, null, filter);
            }
        }
    }

    @Override
    public String getCMD() {
        return "set_general_control_value";
    }
}
