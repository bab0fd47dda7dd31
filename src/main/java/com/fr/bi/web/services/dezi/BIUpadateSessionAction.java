/*
 * Handles the update_session command by passing the request's session ID to r.D; it reads no
 * parameters and writes no response.
 */
package com.fr.bi.web.services.dezi;

import com.fr.web.core.A.r;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIUpadateSessionAction extends AbstractBIDeziAction {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        r.D(sessionID);
    }
    @Override
    public String getCMD() {
        return "update_session";
    }
}
