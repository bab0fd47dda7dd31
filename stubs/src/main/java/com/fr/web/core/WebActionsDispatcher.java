// Stands in for the reporting platform: runs the action whose getCMD() equals the request's cmd
// parameter; no such action gives a plain answer.
package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.general.ComparatorUtils;
import com.fr.web.utils.WebUtils;

public class WebActionsDispatcher {

    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID, ActionCMD[] actions) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        for (int i = 0; i < actions.length; i++) {
            if (ComparatorUtils.equals(actions[i].getCMD(), cmd)) {
                actions[i].actionCMD(req, res, sessionID);
                return;
            }
        }
        res.setStatus(HttpServletResponse.SC_NOT_FOUND);
        WebUtils.printAsString(res, "unknown cmd: " + cmd);
    }
}
