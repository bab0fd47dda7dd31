/*
 * Lists the current user's saved BI reports, reordered by last modification time, as JSON. Each
 * node's config is marked isShare false and available true. One more object, carrying an isAdmin
 * string, is appended as the array's last element, so clients must treat the final entry
 * differently. Mobile requests get the raw array; others get it JavaScript-encoded into the bilist
 * parameter of the bi_mine.html template.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.fs.BIReportNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIFindMyReportPageAction extends AbstractBIDeziAction {


    /**
     * 获取cmd
     *
     * @return 返回cmd
     */
    @Override
    public String getCMD() {
        return "my_bi_saved";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String isMobile = WebUtils.getHTTPRequestParameter(req, "isMobile");

        long userId = ServiceUtils.getCurrentUserID(req);
        List<BIReportNode> list = UserControl.getInstance().getBIReportNodes(userId);
        // A null list is treated as empty, so the response then holds only the isAdmin object.
        if (list == null) {
            list = new ArrayList<BIReportNode>();
        }
        sortByModifyTime(list);
        JSONArray ja = new JSONArray();
        for (BIReportNode node : list) {
            ja.put(node.createJSONConfig().put("isShare", false).put("available",true));
        }
        //获取用户是否管理员
        JSONObject jo = new JSONObject();
        // isAdmin is the string "true" only for user ID -999, and "false" for every other ID.
        if (userId == -999) {
        	jo.put("isAdmin", "true");
            ja.put(jo);
        } else {
        	jo.put("isAdmin", "false");
            ja.put(jo);
        }

        // Any non-null isMobile value selects the plain JSON response.
        if (isMobile != null) {
            WebUtils.printAsJSON(res, ja);
            return;
        }

        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("bilist", CodeUtils.javascriptEncode(ja.toString()));

        WebUtils.writeOutTemplate("/com/fr/bi/web/html/bi_mine.html", res, parameterMap);


    }


    /**
     * The comparator negates ComparatorUtils.compare on last modify times, which reverses that
     * comparison's order. Pairs that are not both BIReportNode compare equal, and because
     * Collections.sort is stable, ties keep their incoming order.
     */
    private void sortByModifyTime(List list){
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if(o1 instanceof BIReportNode && o2 instanceof BIReportNode){
                    return 0 - ComparatorUtils.compare(((BIReportNode)o1).getLastModifyTime(), ((BIReportNode) o2).getLastModifyTime());
                }else{
                    return 0;
                }
            }
        });
    }
}
