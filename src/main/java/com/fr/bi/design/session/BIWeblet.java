package com.fr.bi.design.session;

import com.fr.fs.web.service.ServiceUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The weblet of the analysis page: it creates the design session of the signed-in user and
 * redraws that session's page.
 */
public class BIWeblet extends Weblet {
    private BIDesignSessionIDInfo info;

    @Override
    public SessionIDInfor createSessionIDInfor(HttpServletRequest req) throws Exception {
        info = new BIDesignSessionIDInfo(req.getRemoteAddr(), this, ServiceUtils.getCurrentUserID(req));
        return info;
    }

    /**
     * Writes the widgets of the session this weblet created.
     */
    @Override
    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        info.writeSheetContent(req, res);
    }
}
