/*
 * Handles the bi_remove_bibook command: for a live design session it passes the request's "id"
 * parameter to removeBookByName and writes no response body of its own.
 */
package com.fr.bi.web.services;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.web.core.A.r;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIRemoveBookAction implements ActionCMD {
    /**
     * 获取cmd.
     *
     * @return cmd
     */
    @Override
    public String getCMD() {
        return "bi_remove_bibook";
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
        // The value of the "id" parameter is what removeBookByName receives as the book name.
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        info.removeBookByName(id);
    }
}
