/*
 * Handles the bi_report command: it loads the design session, updates it from the JSON in the
 * "config" parameter and then lets the session's BI weblet write the response. The weblet is
 * obtained before parsing but used only after it.
 */
package com.fr.bi.web.services;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONObject;
import com.fr.stable.web.Weblet;
import com.fr.web.core.A.r;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIReportAction implements ActionCMD {
    /**
     * 获取cmd.
     *
     * @return cmd
     */
    @Override
    public String getCMD() {
        return "bi_report";
    }

    /**
     * 设置Action的使用的方法.
     * request 与response分别表示请求与响应的对象，sessionID用来限定客户端请求的唯一性
     *
     * @param req       请求
     * @param res       响应
     * @param sessionID 模板ID
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) r.B(sessionID);

        if (info == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        Weblet weblet = info.getBIWeblet();
        String config = WebUtils.getHTTPRequestParameter(req,"config");
        // A malformed config makes the JSONObject constructor throw, which ends the action before
        // the weblet writes anything.
        info.parseJSON(new JSONObject(config));
        weblet.dealWeblet(req, res);
    }
}
