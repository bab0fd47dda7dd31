/*
 * Edits a business package according to the option parameter. generate renames the package when a
 * different new name is given, then starts cube generation. addAll saves the package's table
 * information from a JSON array of tables. addSingle adds one table identified by connection,
 * schema, table name and dbLink. Each package change is followed by a write of the package
 * manager. Any option that completes, including an unrecognised one, answers with the text ok.
 */
package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIUpdateTablesInPackageAction extends AbstractBIConfigureAction {
    @Override
    public String getCMD() {
        return "update_tables_in_package";
    }

    @Override
    protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String option = WebUtils.getHTTPRequestParameter(req, "option");
        String packageName = WebUtils.getHTTPRequestParameter(req, "package_name");
        if (ComparatorUtils.equals(option, "generate")) {
            String newPkgName = WebUtils.getHTTPRequestParameter(req, "new_package_name");
            // A missing new_package_name, or one equal to the current name, skips both the rename
            // and its write; cube generation still runs.
            if (newPkgName != null && !ComparatorUtils.equals(packageName, newPkgName)) {
                BIBusiPackManager.getInstance().renameBusiPack(packageName, newPkgName);
                this.writeResource();
            }

            BIBusiPackManager.getInstance().generateCubeAfterSavePackInfor();
        } else {
            String tables;
            if (ComparatorUtils.equals(option, "addAll")) {
                tables = WebUtils.getHTTPRequestParameter(req, "tables");
                JSONArray tablesJSONArr = new JSONArray(tables);
                BIBusiPackManager.getInstance().savePackInforByName(packageName, tablesJSONArr);
                this.writeResource();
            } else if (ComparatorUtils.equals(option, "addSingle")) {
                String connectionName = WebUtils.getHTTPRequestParameter(req, "connection_name");
                String schemaName = WebUtils.getHTTPRequestParameter(req, "schema_name");
                String tableName = WebUtils.getHTTPRequestParameter(req, "table_name");
                String dbLink = WebUtils.getHTTPRequestParameter(req, "dbLink");
                BITableKey tableKey = new BITableKey(connectionName, schemaName, tableName, dbLink);
                BIBusiPackManager.getInstance().addATable2PackByName(packageName, tableKey);
                this.writeResource();
            }

        }
        WebUtils.printAsString(res, "ok");
    }

    /**
     * Write failures are logged as warnings and swallowed, so the request still answers ok even
     * when the package manager was not stored.
     */
    private void writeResource() {
        try {
            FRContext.getCurrentEnv().writeResource(BIBusiPackManager.getInstance());
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

    }
}
