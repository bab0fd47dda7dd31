/*
 * Answers true or false from the design session's hasNextPage for the widget named in widgetName.
 * When r.B gives null for the session ID, the error handler reports a timeout for that ID and
 * nothing else is written.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.web.core.A.r;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BICheckNextPageAction extends AbstractBIDeziAction {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The cast throws for a non-null result of any other type; only null is handled as a
        // timeout.
        BIDesignSessionIDInfo sessionInfor =(BIDesignSessionIDInfo) r.B(sessionID);
        if(sessionInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        //控件的名称,服务器端通过名称来判断是哪个控件.
        String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetName");
        boolean hasNextValue = sessionInfor.hasNextPage(widgetName);
        WebUtils.printAsString(res, String.valueOf(hasNextValue));
    }

    /**
     * 获取cmd
     * @return 返回cmd
     */
    @Override
    public String getCMD() {
        return "check_next_page";
    }
}
