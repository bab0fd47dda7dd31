package com.fr.bi.web.services;

import com.fr.bi.fs.output.BIReportOutput;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Deletes the current user's saved BI report by id, the counterpart of module_addbireport. Replies
 * "true" when a report was deleted.
 */
public class BIDeleteBIReportAction implements ActionCMD {
    @Override
    public String getCMD() {
        return "module_deletebireport";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        long id = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "id"));
        WebUtils.printAsString(res, String.valueOf(BIReportOutput.deleteBIReport(ServiceUtils.getCurrentUserID(req), id)));
    }
}
