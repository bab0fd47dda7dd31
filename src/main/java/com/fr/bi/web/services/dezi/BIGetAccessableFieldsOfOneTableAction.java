/*
 * Returns one table's fields with detail information as JSON for a design session. The table is
 * looked up from connection, schema, table name and dbLink against the design session. It is
 * rendered by asJsonWithFieldDetailInfor with the package and connection names. A session that is
 * not a design session and a table that cannot be found both yield an empty JSON object.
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

public class BIGetAccessableFieldsOfOneTableAction extends AbstractBIDeziAction {
    /**
     * 获取cmd
     * @return 返回cmd
     */
    @Override
    public String getCMD() {
        return "get_accessable_fields_of_one_table";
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
        String packageName = WebUtils.getHTTPRequestParameter(req, "package_name");
        String connectionName = WebUtils.getHTTPRequestParameter(req, "connection_name");
        String schemaName = WebUtils.getHTTPRequestParameter(req, "schema_name");
        String tableName = WebUtils.getHTTPRequestParameter(req, "table_name");
        String dbLinkField = WebUtils.getHTTPRequestParameter(req, "dbLink");

        // The literal text null from the client means no schema, so it becomes a real null before
        // the lookup. Other schema values, including a missing parameter, pass through unchanged.
        if ("null".equals(schemaName)) {
            schemaName = null;
        }
        BIBusiTable table = BIBaseDataUtils.getTableByConnectionNameAndTableName(connectionName, schemaName, tableName, dbLinkField, designSession);
        if (table != null) {
            WebUtils.printAsJSON(res, table.asJsonWithFieldDetailInfor(packageName, connectionName));
        } else {
            WebUtils.printAsJSON(res, new JSONObject());
        }
    }
}
