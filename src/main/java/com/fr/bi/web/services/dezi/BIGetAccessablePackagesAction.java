/*
 * Returns the business packages available to a design session, as the JSON produced by the package
 * manager's asJsonWithPackageCount for that session.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONArray;
import com.fr.web.core.A.r;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetAccessablePackagesAction extends AbstractBIDeziAction {
    /**
     * 获取cmd
     * @return 返回cmd
     */
    @Override
    public String getCMD() {
        return "get_accessable_packages";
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
        // Anything other than a BIDesignSessionIDInfo gets an empty JSON array and no package
        // lookup runs. This includes null, since instanceof is false for null.
        if (!(session instanceof BIDesignSessionIDInfo)) {
            WebUtils.printAsJSON(res, new JSONArray());
            return;
        }

        BIDesignSessionIDInfo designSession = (BIDesignSessionIDInfo) session;
        WebUtils.printAsJSON(res, BIBusiPackManager.getInstance().asJsonWithPackageCount(designSession));
    }
}
