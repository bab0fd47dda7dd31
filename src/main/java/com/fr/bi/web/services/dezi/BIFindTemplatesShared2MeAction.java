/*
 * Lists the BI reports shared to the current user as JSON, sorted by last modification time the
 * same way as the user's own list. Each node contributes its config unchanged: there are no
 * isShare or available flags and no trailing isAdmin entry. Mobile requests get the raw array;
 * others get it JavaScript-encoded into bilist of the bi_shared.html template.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.fs.BIReportNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.stable.CodeUtils;
import com.fr.web.utils.WebUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIFindTemplatesShared2MeAction extends AbstractBIDeziAction {
	/**
	 * actionCMD 具体入口
	 * @param req 请求
	 * @param res 响应
	 * @param sessionID 会话ID
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception{

		String isMobile = WebUtils.getHTTPRequestParameter(req, "isMobile");
        long userId = ServiceUtils.getCurrentUserID(req);
        List<BIReportNode> list = UserControl.getInstance().getBIReportNodesShared2UserId(userId);
        sortByModifyTime(list);

        JSONArray ja = new JSONArray();
        for(BIReportNode node:list){
        	ja.put(node.createJSONConfig());
        }

        // Presence of isMobile, whatever its value, selects the plain JSON response.
        if(isMobile != null) {
            WebUtils.printAsJSON(res, ja);
            return;
        }

        Map<String,String> parameterMap = new HashMap<String, String>();
        parameterMap.put("bilist",CodeUtils.javascriptEncode(ja.toString()));

        WebUtils.writeOutTemplate("/com/fr/bi/web/html/bi_shared.html", res, parameterMap);
	}
	
	/**
	 * 获取cmd
	 * @return 返回cmd
	 */
	@Override
	public String getCMD() {
		return "my_bi_shared";
	}
	
	/**
	 * Sorts in place with a negated ComparatorUtils.compare on last modify times. Elements that
	 * are not BIReportNode compare equal, and the stable sort keeps such ties in their original
	 * order.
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
