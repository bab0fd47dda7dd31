/*
 * Removes a group of controls from the design session for remove_general_control, acting only when
 * r.B(sessionID) returns a BIDesignSessionIDInfo. One key is built for each entry of the id JSON
 * array as name + "__##__" + id; for example, name chart with ids ["a","b"] removes chart__##__a
 * and chart__##__b.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONArray;
import com.fr.web.core.A.r;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIRemoveGenaralControlAction extends AbstractBIDeziAction{

    @Override
    public String getCMD() {
        return "remove_general_control";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor sessionIDInfor = r.B(sessionID);
        if (sessionIDInfor != null && sessionIDInfor instanceof BIDesignSessionIDInfo) {
            BIDesignSessionIDInfo info = (BIDesignSessionIDInfo)sessionIDInfor;

            String name = WebUtils.getHTTPRequestParameter(req, "name");
            String id = WebUtils.getHTTPRequestParameter(req, "id");
            // id must parse as a JSON array of strings; an empty array removes nothing.
            JSONArray ids = new JSONArray(id);
            for(int i = 0, len = ids.length(); i<len; i++){
                info.removeControl(name + "__##__" + ids.getString(i));
            }
        }
    }
}
