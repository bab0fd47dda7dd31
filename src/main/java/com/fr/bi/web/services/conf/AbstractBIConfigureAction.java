package com.fr.bi.web.services.conf;

import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command of the configuration page. Only the super manager (or a root login) configures; anyone
 * else gets "no_privilege" and the command does not run.
 */
public abstract class AbstractBIConfigureAction implements ActionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        Authentication commonAuth = AuthenticationFactory.exAuth4CommonAccess(req);
        if (ServiceUtils.getCurrentUserID(req) == UserControl.getInstance().getSuperManagerID()
                || commonAuth != null && commonAuth.isRoot()) {
            actionCMDPrivilegePassed(req, res);
        } else {
            WebUtils.printAsString(res, "no_privilege");
        }
    }

    protected abstract void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
