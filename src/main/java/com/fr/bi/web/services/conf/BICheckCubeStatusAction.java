package com.fr.bi.web.services.conf;

import com.fr.bi.cube.engine.CubeManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BICheckCubeStatusAction extends AbstractBIConfigureAction {
    @Override
    public String getCMD() {
        return "get_cube_status";
    }

    @Override
    protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // Calls registerStatusCheck with this action before the flag is read. The reply is plain
        // text, either true or false.
        CubeManager.getCubeManager().registerStatusCheck(this);
        WebUtils.printAsString(resp, CubeManager.getCubeManager().isCubeGenerating() ? "true" : "false");
    }
}
