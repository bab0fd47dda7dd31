/*
 * Handles the module_addbireport command. After the design session check, it builds a design
 * report from the "reportConfig" parameter and saves it for the current user under the given
 * "reportName". It then prints the save result to the response and closes the writer.
 */
package com.fr.bi.web.services;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.fs.BIDesignReport;
import com.fr.bi.fs.BIDesignSetting;
import com.fr.bi.fs.output.BIReportOutput;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.A.r;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIAddBIReportAction implements ActionCMD {
    private static String actionCmd = "module_addbireport";
    /**
     * 获取cmd.
     *
     * @return cmd
     */
    @Override
    public String getCMD() {
        return actionCmd;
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
        // A null result is reported as a session timeout and ends the request before any parameter
        // is read or anything is saved.
        if (info == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String reportName = WebUtils.getHTTPRequestParameter(req, "reportName");
        String reportId = WebUtils.getHTTPRequestParameter(req, "id");
        long userId = ServiceUtils.getCurrentUserID(req);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        String reportConfig = WebUtils.getHTTPRequestParameter(req, "reportConfig");
        BIDesignReport reportlet = new BIDesignReport(new BIDesignSetting(reportConfig));
        // -1 is sent when no usable id arrives; for example, a blank id or the text "null" stays
        // -1, while "42" becomes 42.
        long id = -1;
        if(StringUtils.isNotBlank(reportId) && !ComparatorUtils.equals(reportId,"null")){
            // parseInt accepts only values in the int range and throws NumberFormatException on
            // non-numeric text, before the writer gets any output.
            id = Integer.parseInt(reportId);
        }
        writer.print(BIReportOutput.saveBIReport(reportlet, userId, reportName, id));
        writer.flush();
        writer.close();
    }

}
