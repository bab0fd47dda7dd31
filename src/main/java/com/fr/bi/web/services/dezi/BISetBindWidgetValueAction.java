/*
 * Handles the set_bind_widget_value command by parsing a drill filter from the config parameter
 * and storing it in the design session under the widget name. Nothing changes and no response is
 * written when the session is not a design session, when config is missing, or when config lacks
 * widget_name or widget_value.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.cube.engine.store.filter.FilterDimensionForDrill;
import com.fr.bi.cube.engine.store.filter.FilterTargetForDrill;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.A.r;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BISetBindWidgetValueAction extends AbstractBIDeziAction {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor session = r.B(sessionID);
        if (session != null && session instanceof BIDesignSessionIDInfo) {
            BIDesignSessionIDInfo designSession = (BIDesignSessionIDInfo) session;
            String valuesStr = WebUtils.getHTTPRequestParameter(req, "config");
            if (valuesStr == null) {
                return;
            }
            JSONObject jo = new JSONObject(valuesStr);
            if (jo.has("widget_name") && jo.has("widget_value")) {
                String widgetName = jo.getString("widget_name");
                Object value = jo.get("widget_value");
                FilterDimensionForDrill currentValue = null;
                // An array value yields a dimension drill filter. Any other value, such as a
                // single string or number, yields a target drill filter, which the declared type
                // admits as its subclass.
                if (value instanceof JSONArray) {
                    currentValue = new FilterDimensionForDrill();
                } else {
                    currentValue = new FilterTargetForDrill();
                }
                // The filter is given the whole config object, including widget_name, rather than
                // widget_value alone.
                currentValue.parseJSON(jo);
                designSession.setBindWidgetValue(widgetName, currentValue);
            }
        }
    }

    @Override
    public String getCMD() {
        return "set_bind_widget_value";
    }

}
