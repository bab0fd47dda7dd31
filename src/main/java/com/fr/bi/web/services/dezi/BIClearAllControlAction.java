/*
 * Clears the stored control values of a design session; the request gets no response body in any
 * case.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.web.core.A.r;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIClearAllControlAction extends AbstractBIDeziAction {
    /**
     * actionCMD 具体入口
     * @param req
     * @param res
     * @param sessionID
     *
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor session = r.B(sessionID);
        // A null result, or one that is not a BIDesignSessionIDInfo, makes the action return
        // without doing anything, so the cast below cannot fail.
        if (session == null || !(session instanceof BIDesignSessionIDInfo)) {
            return;
        }
        ((BIDesignSessionIDInfo) session).clearControlValue();
    }

    /**
     * cmd
     * @return cmd
     */
    @Override
    public String getCMD() {
        return "clear_control_all";
    }
}
