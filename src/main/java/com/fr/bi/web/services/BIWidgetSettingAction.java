/*
 * Handles bi_widget_setting. It rebuilds one widget from the request's JSON "config", sets its
 * selected switchable dimension and puts it into the session report in place of the widget with
 * the same name. It then builds a workbook for that widget and writes the resulting tag as HTML.
 * Two engine exceptions raised while making the tag become the fixed plain-text replies
 * "too_many_sumarys" and "no_privilege", so the client can tell them apart from HTML.
 */
package com.fr.bi.web.services;

import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.exception.TooManySumarysException;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.BIReport;
import com.fr.bi.report.widget.BIWidget;
import com.fr.bi.util.BIWidgetUtils;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.stable.html.Tag;
import com.fr.web.core.A.r;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIWidgetSettingAction implements ActionCMD {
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
        String config = WebUtils.getHTTPRequestParameter(req, "config");
        String selected_switchable_dimension = WebUtils.getHTTPRequestParameter(req, "selected_switchable_dimension");
        JSONObject jo = new JSONObject(config);
        String widgetName = jo.getString("name");
        // parseWidget picks the widget kind from config's view; if parsing fails, the exception
        // escapes before the report is changed.
        BIWidget widget = BIWidgetUtils.parseWidget(jo,ServiceUtils.getCurrentUserID(req));

        widget.setSelectedSwitchable(selected_switchable_dimension);
        BIReport biReport = info.getBIReport();
        // The position is looked up by the config's "name", so the new widget replaces the
        // existing one at that position instead of being added; the same lookup is repeated for
        // the workbook.
        biReport.setWidget(biReport.getWidgetIndexByName(widgetName), widget);
        // This runs after setWidget, so the workbook is built for the position that was just
        // replaced.
        WorkBook book = biReport.createWorkBook(biReport.getWidgetIndexByName(widgetName), sessionID);
        ReportRepositoryDeal repositoryDeal = new ReportRepositoryDeal(req, info, 96);//控件使用固定DPI值96
        try {
            // Only exceptions thrown from this point up to close become the text replies; the same
            // exception types thrown earlier in the method propagate to the caller.
            Tag tag = info.createTagByWorkBook(widgetName, book, repositoryDeal, 0);
            PrintWriter writer = WebUtils.createPrintWriter(res);
                writer.write(tag.toHtml());
            writer.flush();
            writer.close();
        } catch (TooManySumarysException e) {
                    PrintWriter writer = WebUtils.createPrintWriter(res);
                    writer.write("too_many_sumarys");
                    writer.flush();
                    writer.close();
        } catch(NoneAccessablePrivilegeException e1){
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.write("no_privilege");
            writer.flush();
            writer.close();
        }
    }

    /**
     * 获取cmd.
     *
     * @return cmd
     */
    @Override
    public String getCMD() {
        return "bi_widget_setting";
    }
}
