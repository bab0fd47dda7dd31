package com.fr.bi.web.services;

import com.fr.fs.FSContext;
import com.fr.fs.base.FSManager;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.service.AbstractFSAuthService;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.stable.web.core.Service;
import com.fr.bi.web.services.conf.BIGetAllTemplatesMadeByAdminAction;
import com.fr.bi.web.services.dezi.BICheckValidationOfExpressionAction;
import com.fr.bi.web.services.dezi.BIFindMyReportPageAction;
import com.fr.bi.web.services.dezi.BIFindTemplatesShared2MeAction;
import com.fr.bi.web.services.dezi.BIUpadateSessionAction;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIService implements Service {

    /**
     * These are the commands dispatched under the fr_bi_design operation: every BI web action.
     */
    private static ActionCMD[] actions = new ActionCMD[]{
            new BIDeleteBIReportAction(),
            new BIGetConnectionNamesAction(),
            new BIUpadateSessionAction(),
            new BICheckValidationOfExpressionAction(),
            new BIFindMyReportPageAction(),
            new BIFindTemplatesShared2MeAction(),
            new BIGetAllTemplatesMadeByAdminAction()
    };

    /**
     * 获取Action操作码.
     *
     * @return 操作码
     */
    @Override
    public String actionOP() {
        return "fr_bi_design";
    }

    /**
     * 设置Action的使用的方法. request 与response分别表示请求与响应的对象，op表示操作码oper表示操作。
     *
     * @param req  请求
     * @param res  响应
     * @param op   操作码
     * @param oper 操作。
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String oper) throws Exception {
        // Data is initialised before any privilege check reads it.
        FSContext.initData();
        PrivilegeVote fsVote = getFSVote(req, res);
        Authentication commonAuth = AuthenticationFactory.exAuth4CommonAccess(req);
        // Read as isPermitted() || (commonAuth != null && commonAuth.isRoot()): a root common
        // login passes even when the FS vote denies.
        if (fsVote.isPermitted()
                || commonAuth != null && commonAuth.isRoot()) {
            WebActionsDispatcher.dealForActionCMD(req, res, oper, actions);
        } else {
            // On denial the vote itself writes the response.
            fsVote.action(req, res);
        }
    }

    /**
     * 返回投票结果
     * @param request  请求
     * @param response   响应
     * @throws Exception
     */
    private PrivilegeVote getFSVote (HttpServletRequest request, HttpServletResponse response) throws Exception {
            //未认证时尝试解下cookie
            FSAuthentication authen = FSAuthenticationManager.exAuth4FineServer(request);
            // When no authentication is found, the cookie is handled and authentication is tried
            // once more. It may still be null when passed to access().
            if (authen == null){
                AbstractFSAuthService.dealCookie(request, response);
                //再次exauth
                authen = FSAuthenticationManager.exAuth4FineServer(request);
            }
            return FSManager.getFSKeeper().access(authen);
    }
}
