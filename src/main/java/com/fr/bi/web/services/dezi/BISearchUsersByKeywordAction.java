/*
 * Answers the search_users_by_keyword command with a JSON array of users and their access to one
 * template. It reads the keyword and templateId parameters and loads every user. It keeps those
 * whose real name contains the keyword. For each kept user it adds a user_access value, computed
 * from the template ID and the business packages available to that user.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.util.BIReportUtils;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BISearchUsersByKeywordAction extends AbstractBIDeziAction {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        JSONArray result = new JSONArray();
        String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");
        // A missing or non-numeric templateId makes parseLong throw before any user is loaded.
        long templateId = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "templateId"));
        List users = UserControl.getInstance().findAllUser();
        // An empty keyword skips filtering, so every user is returned with its access value.
        if (keyword.length() > 0) {
            for (int i = 0, size = users.size(); i < size; i++) {
                User user = (User) users.get(i);
                // The match is a case-sensitive substring test: keyword "an" matches real name
                // "Dan" but not "Anne".
                if (user.getRealname().indexOf(keyword) > -1) {
                    result.put(user.createJSON4Share().put("user_access", BIReportUtils.getAccessabilityOfTemplateByUserId(templateId, BIBusiPackManager.getInstance().loadAllAvailablePackages(user.getId()))));
                }
            }
        } else {
            for (int i = 0, size = users.size(); i < size; i++) {
                User user = (User) users.get(i);
                result.put(user.createJSON4Share().put("user_access", BIReportUtils.getAccessabilityOfTemplateByUserId(templateId, BIBusiPackManager.getInstance().loadAllAvailablePackages(user.getId()))));
            }
        }
        WebUtils.printAsJSON(res, result);
    }

    public String getCMD() {
        return "search_users_by_keyword";
    }
}
