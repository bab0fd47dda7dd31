/*
 * Deletes a widget for widget_remove from the design session returned by r.B, when that session is
 * a BIDesignSessionIDInfo. Using the widget name, it clears in order the bound widget value, the
 * book stored under that name and the widget in the session's BI report.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.web.core.A.r;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIRemoveWidgetAction extends AbstractBIDeziAction{

    @Override
    public String getCMD() {
        return "widget_remove";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor sessionIDInfor = r.B(sessionID);
        if (sessionIDInfor != null && sessionIDInfor instanceof BIDesignSessionIDInfo) {
            BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) sessionIDInfor;

            String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetName");
            // Without widgetName nothing is removed, so the three calls below never get a null
            // name.
            if(widgetName == null){
                return;
            }
            info.removeBindWidgetValue(widgetName);
            info.removeBookByName(widgetName);
            info.getBIReport().removeWidget(widgetName);
        }
    }
}
