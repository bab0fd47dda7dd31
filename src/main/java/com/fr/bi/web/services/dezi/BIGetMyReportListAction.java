/*
 * Sends the requesting user's report list as a JavaScript-encoded string of a JSON array, one
 * createJSONConfig entry per report node, ordered by CubeUtils.sortByModifyTime. A null node list
 * from UserControl is replaced by an empty list, so the reply is then an empty array rather than
 * an error.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.fs.BIReportNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.stable.CodeUtils;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetMyReportListAction extends AbstractBIDeziAction {


    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        List<BIReportNode> nodes = UserControl.getInstance().getBIReportNodes(userId);
        if(nodes == null){
            nodes = new ArrayList<BIReportNode>();
        }
        CubeUtils.sortByModifyTime(nodes);
        JSONArray reportArray = new JSONArray();
        for(BIReportNode node:nodes){
            reportArray.put(node.createJSONConfig());
        }
        // The array is printed as an encoded string rather than through printAsJSON, so the client
        // receives text it must parse itself.
        WebUtils.printAsString(res, CodeUtils.javascriptEncode(reportArray.toString()));
    }

    @Override
    public String getCMD() {
        return "get_my_report_list";
    }
}
