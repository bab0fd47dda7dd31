/*
 * Removes or renames a control held in the design session for remove_control. It acts only when
 * r.B(sessionID) returns a BIDesignSessionIDInfo; otherwise, or when name is missing, the request
 * changes nothing and writes no reply.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.web.core.A.r;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIRemoveControlAction extends AbstractBIDeziAction{

    @Override
    public String getCMD() {
        return "remove_control";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor sessionIDInfor = r.B(sessionID);
        if (sessionIDInfor != null && sessionIDInfor instanceof BIDesignSessionIDInfo) {
            BIDesignSessionIDInfo info = (BIDesignSessionIDInfo)sessionIDInfor;

            String isRename = WebUtils.getHTTPRequestParameter(req, "isRename");
            String name = WebUtils.getHTTPRequestParameter(req, "name");
            if (name == null) {
                return;
            }
            // The presence of isRename, whatever its value, selects renaming; name is then the new
            // name and oldName the current one, and a missing oldName makes the request change
            // nothing.
            if (isRename == null) {
                info.removeControl(name);
            } else {
                String oldName = WebUtils.getHTTPRequestParameter(req, "oldName");
                if (oldName != null) {
                    info.renameControl(oldName, name);
                }
            }
        }
    }
}
