/*
 * Returns the field JSON used by the dimension picker for one table of a design session. The table
 * is found from connection, schema, table name and dbLink, resolved against the design session,
 * and rendered by asJson4DimensionFieldPicker with the connection name. A session that is not a
 * BIDesignSessionIDInfo, including null, gets an empty object. An unknown table gets an object
 * whose fields member is an empty object.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.autil.BIBaseDataUtils;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONObject;
import com.fr.web.core.A.r;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetAccessableFields4DimensionPickerAction extends AbstractBIDeziAction {
    /**
     * 获取cmd
     * @return 返回cmd
     */
    @Override
    public String getCMD() {
        return "get_accessable_fields_4_dimension_picker";
    }

    /**
     * actionCMD 具体入口
     * @param req
     * @param res
     * @param sessionID
     * @throws Exception
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor session = r.B(sessionID);
        if (!(session instanceof BIDesignSessionIDInfo)) {
            WebUtils.printAsJSON(res, new JSONObject());
            return;
        }
        BIDesignSessionIDInfo designSession = (BIDesignSessionIDInfo) session;
        // These parameter names carry the _of_dimension_field suffix, except dbLink, which keeps
        // the plain name used by the other table lookups.
        String connectionName = WebUtils.getHTTPRequestParameter(req, "connection_name_of_dimension_field");
        String schemaName = WebUtils.getHTTPRequestParameter(req, "schema_name_of_dimension_field");
        String tableName = WebUtils.getHTTPRequestParameter(req, "table_name_of_dimension_field");
        String dbLink = WebUtils.getHTTPRequestParameter(req, "dbLink");

        BIBusiTable table = BIBaseDataUtils.getTableByConnectionNameAndTableName(connectionName, schemaName, tableName, dbLink, designSession);
        JSONObject jsonObject = null;
        if (table != null) {
            jsonObject = table.asJson4DimensionFieldPicker(connectionName);
        } else {
            jsonObject = new JSONObject();
            jsonObject.put("fields", new JSONObject());
        }

        WebUtils.printAsJSON(res, jsonObject);
    }
}
