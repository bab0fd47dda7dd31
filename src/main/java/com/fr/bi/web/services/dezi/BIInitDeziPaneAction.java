/*
 * Renders the dezi pane, both for the init_dezi_pane command and for other callers of
 * dealWidthWeblet that pass their own Weblet and pop-up config. The request first goes through
 * checks in the helper class r: when r.C(req) is true the embedded lic.frm form is shown, and when
 * the ID from r.A is null or rejected the request ends with nothing written. dealWithPaneHtml then
 * picks the page: an invalid-data page; a message page when there are no business packs, when none
 * are available to the session, or when the cube table status is not 2; otherwise the normal or
 * debug pane. writeData sends either the template or, for mobile requests, a small JSON object.
 */
package com.fr.bi.web.services.dezi;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.design.session.BIWeblet;
import com.fr.bi.util.BIDataUtils;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.core.A.qA;
import com.fr.web.core.A.r;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BIInitDeziPaneAction extends AbstractBIDeziAction{
	

    
    public String getCMD(){
        return "init_dezi_pane";
    }

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
			throws Exception {
		dealWidthWeblet(req, res, new BIWeblet());
		
	}

    public static void dealWidthWeblet(HttpServletRequest req, HttpServletResponse res, Weblet biweblet) throws Exception {
    	dealWidthWeblet(req, res, biweblet, null);
    }

    /**
     * popConfig is passed through to the page as is; null becomes the string "null" in the page
     * parameters.
     */
    public static void dealWidthWeblet(HttpServletRequest req, HttpServletResponse res, Weblet biweblet, JSONObject popConfig) throws Exception{

        // getSession(false) does not create a session just for logging; when there is none, the
        // role line is skipped.
        HttpSession session = req.getSession(false);
        if (null != session) {
            Object authority = session.getAttribute("fr_authority");
            if (authority != null) {
                FRContext.getLogger().info(Inter.getLocText("INFO-Current_Role") + ":" + authority);
            }
        }
        

        boolean isWrongLic = r.C(req);
        if (isWrongLic) {
        	qA.A(req, res, WebletFactory.createEmbeddedWeblet("/com/fr/web/tpl/lic.frm"));
        	return;
        }

        String sessionIDInforID = r.A(req, res, biweblet);
        if (sessionIDInforID == null || !r.A(sessionIDInforID)) {
        
            return;
        }

        dealWithPaneHtml(req, res, sessionIDInforID, popConfig);

    }
    
    
    /**
     * 找到用户的决策页面配置，写出到页面上
     */
    private static void dealWithPaneHtml(HttpServletRequest req, HttpServletResponse res, String sessionIDInforID, JSONObject popConfig) throws Exception{

    	// Any non-blank isMobile value makes every outcome below reply with JSON instead of an
    	// HTML template.
    	boolean isMobile = !StringUtils.isBlank(WebUtils.getHTTPRequestParameter(req, "isMobile"));
    	if(BIDataUtils.isInvalid()){
    		PrintWriter writer = WebUtils.createPrintWriter(res);
    		r.A((Object) sessionIDInforID);
    		// The invalid-data page gets an empty parameter map, so neither popConfig nor
    		// sessionID has been set for writeData at this point.
    		Map parameters = new HashMap();
    		writeData(parameters, isMobile, res, "/com/fr/bi/web/html/bi_invalid.html");
    		writer.flush();
    		writer.close();
    		return;
    	}
    	
        BIDesignSessionIDInfo sessionIDInfor = (BIDesignSessionIDInfo) r.B(sessionIDInforID);
        if (sessionIDInfor == null) {
            //SessionID已经超时了，需要从新进设计
            return;
        }

        Map parameters = new HashMap();
        parameters.putAll(WebUtils.parameters4SessionIDInfor(req));
        if(popConfig != null){
            parameters.put("popConfig",popConfig);
        }else{
            parameters.put("popConfig","null");
        }
        parameters.put("sessionID",sessionIDInforID);

        // Only the presence of __isdebug__ matters; it switches the final template to the debug
        // page.
        String debug = WebUtils.getHTTPRequestParameter(req, "__isdebug__");
        
        String editmode = WebUtils.getHTTPRequestParameter(req, "edit");
        parameters.put("edit", editmode == null ? "null" : editmode);

        // The three checks below run in this order, and each ends the request with the same
        // message template; only the status check adds reload=true.
        if (!BIBusiPackManager.getInstance().hasAvailableAnalysisPacks()) {
        	PrintWriter writer = WebUtils.createPrintWriter(res);
        	r.A((Object) sessionIDInforID);
        	parameters.put("message", "未发现业务包，请联系管理员");
        	writeData(parameters, isMobile, res, "/com/fr/bi/web/html/bi_kzzkzzkzkzkzzkzkzkzzzzzzzz.html");
        	writer.flush();
        	writer.close();
        	return;
        }
        if (BIBusiPackManager.getInstance().getAllUserAvailableBIPack(sessionIDInfor).length == 0) {
        	PrintWriter writer = WebUtils.createPrintWriter(res);
        	r.A((Object) sessionIDInforID);
        	parameters.put("message", "您没有权限访问任何业务包，请联系管理员");
        	writeData(parameters, isMobile, res, "/com/fr/bi/web/html/bi_kzzkzzkzkzkzzkzkzkzzzzzzzz.html");
        	writer.flush();
        	writer.close();
        	return;
        }
        // Any table status other than 2 stops the pane from opening and shows the waiting message
        // with reload set.
        if ( CubeIndexLoader.getInstance().getTableStatus() != 2) {
        	PrintWriter writer = WebUtils.createPrintWriter(res);
        	r.A((Object) sessionIDInforID);
        	parameters.put("message", "系统正在准备数据，请耐心等待");
        	parameters.put("reload", "true");
        	writeData(parameters, isMobile, res, "/com/fr/bi/web/html/bi_kzzkzzkzkzkzzkzkzkzzzzzzzz.html");
        	writer.flush();
        	writer.close();
        	return;
        }
        
        String tempPath = "/com/fr/bi/web/html/bi_dezi.html";
        if (debug != null) {
        	tempPath = "/com/fr/bi/web/html/bi_dezi_debug.html";
        }
        
        writeData(parameters, isMobile, res, tempPath);
        
    }
    
    /**
     * For mobile requests only popConfig and sessionID are sent, so the message and reload values
     * set earlier never reach a mobile client, and templatePath is ignored.
     */
    private static void writeData(Map parameters, boolean isMobile, HttpServletResponse res, String templatePath) throws Exception {
    	if(isMobile){
    		JSONObject o = new JSONObject();
    		o.put("popConfig",parameters.get("popConfig"));
    		o.put("sessionID",parameters.get("sessionID"));
    		WebUtils.printAsJSON(res, o);
    	} else{
    		WebUtils.writeOutTemplate(templatePath, res, parameters);
    	}
    }

}
