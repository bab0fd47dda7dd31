/*
 * Answers the module_getconnectionnames command with a JSON array of the data connection names. It
 * copies each name from the DatasourceManager singleton into the array, in the order the manager
 * yields them, then writes the whole array as the response.
 */
package com.fr.bi.web.services;

import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Replies with the names of the data connections, as a JSON array.
 */
public class BIGetConnectionNamesAction implements ActionCMD {
    /**
     * The command name that getCMD reports; one value is shared by every instance.
     */
    private static String actionCmd = "module_getconnectionnames";

    @Override
    public String getCMD() {
        return actionCmd;
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Built fresh on each request, so with no connections the reply is an empty array rather
        // than nothing.
        JSONArray names = new JSONArray();
        for (String name : DatasourceManager.getInstance().getConnectionNames()) {
            names.put(name);
        }
        WebUtils.printAsJSON(res, names);
    }
}
