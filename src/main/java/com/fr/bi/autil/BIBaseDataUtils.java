package com.fr.bi.autil;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONObject;

/**
 * Finds the tables of the business packages.
 */
public class BIBaseDataUtils {

    /**
     * The table in the named package, or null.
     */
    public static BIBusiTable getTableByPackageNameAndConnectionNameAndTableName(String packageName, String connectionName, String schemaName, String tableName) {
        BIBusiPack pack = BIBusiPackManager.getInstance().getFinalVersionOfPackByName(packageName);
        return pack == null ? null : pack.getTable(connectionName, schemaName, tableName, null);
    }

    /**
     * The first package table named by connection_name, schema_name, table_name and dbLink, or
     * null.
     */
    public static BIBusiTable getTableByJsonObject(JSONObject jo) throws Exception {
        String schema = jo.has("schema_name") ? jo.getString("schema_name") : null;
        String dbLink = jo.has("dbLink") ? jo.getString("dbLink") : null;
        return getTableByConnectionNameAndTableName(jo.getString("connection_name"), schema, jo.getString("table_name"), dbLink, null);
    }

    /**
     * The first table of a package the session (any session when null) may analyse, or null.
     */
    public static BIBusiTable getTableByConnectionNameAndTableName(String connectionName, String schemaName, String tableName, String dbLink, BIDesignSessionIDInfo session) {
        for (BIBusiPack pack : BIBusiPackManager.getInstance().getAllAnalysisUseBIPack()) {
            if (session != null && !session.isPackAvailableForDesign(pack.getName())) {
                continue;
            }
            BIBusiTable table = pack.getTable(connectionName, schemaName, tableName, dbLink);
            if (table != null) {
                return table;
            }
        }
        return null;
    }
}
