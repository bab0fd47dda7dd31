/*
 * Handles the add_or_update_incremental_update_action command: it parses the config request
 * parameter as JSON into a new incremental update table, adds or updates that table in the
 * connection manager, then writes the manager out as a resource. Nothing is written to the
 * response.
 */
package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BIIncrementalUpdateTable;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIAddOrUpdateIncrementalUpdateAction extends AbstractBIConfigureAction {
    @Override
    public String getCMD() {
        return "add_or_update_incremental_update_action";
    }

    @Override
    protected void actionCMDPrivilegePassed(final HttpServletRequest req, final HttpServletResponse resp) throws Exception {
        String config = WebUtils.getHTTPRequestParameter(req, "config");
        BIIncrementalUpdateTable table = new BIIncrementalUpdateTable();
        table.parseJSON(new JSONObject(config));
        BIConnectionManager.getInstance().addOrUpdateIncrementalTable(table);
        FRContext.getCurrentEnv().writeResource(BIConnectionManager.getInstance());
    }
}
