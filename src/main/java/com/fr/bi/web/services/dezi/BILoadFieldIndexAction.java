/*
 * Handles load_field_index by parsing the field request parameter into a JSONObject and then into
 * a new BIDataColumn through parseJSON. A missing parameter or the literal text null skips the
 * parsing, and the response is left empty in every case.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.data.BIDataColumn;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BILoadFieldIndexAction extends AbstractBIDeziAction {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String field = WebUtils.getHTTPRequestParameter(req,"field");
        if(field!=null && !ComparatorUtils.equals("null",field)) {
            JSONObject fieldJo = new JSONObject(field);
            BIDataColumn column = new BIDataColumn();
            column.parseJSON(fieldJo);
        }
    }

    @Override
    public String getCMD() {
        return "load_field_index";
    }
}
