/*
 * Serves every request under the fr_bi_design operation. process first initializes the FS context.
 * It then allows the request if either the FS privilege vote permits it or common access
 * authentication yields a root account. In that case the oper code goes to the dispatcher together
 * with the fixed actions array. Otherwise the vote handles the response itself. getFSVote looks up
 * the FS authentication, processes the cookie and looks once more when none is found, then asks
 * the FS keeper for a vote on the result.
 */
package com.fr.bi.web.services;

import com.fr.bi.web.services.conf.BIAddOrUpdateIncrementalUpdateAction;
import com.fr.bi.web.services.conf.BICheckCubeStatusAction;
import com.fr.bi.web.services.conf.BIFetchEmbConnectionTranslaterAction;
import com.fr.bi.web.services.conf.BIGetAllBusinessPackagesAction;
import com.fr.bi.web.services.conf.BIGetAllTemplatesMadeByAdminAction;
import com.fr.bi.web.services.conf.BIGetAndModifyCubeUpdateTimeAction;
import com.fr.bi.web.services.conf.BIGetBriefTablesOfOnePackageAction;
import com.fr.bi.web.services.conf.BIGetCubeLogAction;
import com.fr.bi.web.services.conf.BIGetFieldsInTableAction;
import com.fr.bi.web.services.conf.BIGetIncrementalUpdateInfoAction;
import com.fr.bi.web.services.conf.BISynchronousTableInforInPackage;
import com.fr.bi.web.services.conf.BIUpdateTablesInPackageAction;
import com.fr.bi.web.services.dezi.BICheckNextPageAction;
import com.fr.bi.web.services.dezi.BICheckValidationOfExpressionAction;
import com.fr.bi.web.services.dezi.BIClearAllControlAction;
import com.fr.bi.web.services.dezi.BIFindMyReportPageAction;
import com.fr.bi.web.services.dezi.BIFindTemplatesShared2MeAction;
import com.fr.bi.web.services.dezi.BIGetAccessableFields4DimensionPickerAction;
import com.fr.bi.web.services.dezi.BIGetAccessableFieldsOfOneTableAction;
import com.fr.bi.web.services.dezi.BIGetAccessablePackagesAction;
import com.fr.bi.web.services.dezi.BIGetAccessableSearchResultAction;
import com.fr.bi.web.services.dezi.BIGetAccessableTablesOfOnePackageAction;
import com.fr.bi.web.services.dezi.BIGetAccessableValuesOfAFieldAction;
import com.fr.bi.web.services.dezi.BIGetAccessableValuesOfDimensionAction;
import com.fr.bi.web.services.dezi.BIGetDataStructureWhenAddingDimension;
import com.fr.bi.web.services.dezi.BIGetDimensionFieldValueAction;
import com.fr.bi.web.services.dezi.BIGetFullPathByATargetAndADimension;
import com.fr.bi.web.services.dezi.BIGetFullPathByTargets;
import com.fr.bi.web.services.dezi.BIGetFullPathByTargetsAndDimensions;
import com.fr.bi.web.services.dezi.BIGetMyReportListAction;
import com.fr.bi.web.services.dezi.BIGetShare2MeReportListAction;
import com.fr.bi.web.services.dezi.BIGetUnavailableDimensionMapsByTargetsAndDimensions;
import com.fr.bi.web.services.dezi.BIInitDeziPaneAction;
import com.fr.bi.web.services.dezi.BILoadFieldIndexAction;
import com.fr.bi.web.services.dezi.BIRemoveControlAction;
import com.fr.bi.web.services.dezi.BIRemoveGenaralControlAction;
import com.fr.bi.web.services.dezi.BIRemoveWidgetAction;
import com.fr.bi.web.services.dezi.BISearchUsersByKeywordAction;
import com.fr.bi.web.services.dezi.BISetBindWidgetValueAction;
import com.fr.bi.web.services.dezi.BISetControlValueAction;
import com.fr.bi.web.services.dezi.BISetGeneralControlValueAction;
import com.fr.bi.web.services.dezi.BIUpadateSessionAction;
import com.fr.fs.FSContext;
import com.fr.fs.base.FSManager;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.service.AbstractFSAuthService;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The static actions array is built once and shared by all requests. The dispatcher receives the
 * whole array on each call, so a command is reachable here only if an instance of its action
 * appears in that array.
 */
public class BIService implements Service {

    /**
     * These are the commands dispatched under the fr_bi_design operation: every BI web action.
     */
    private static ActionCMD[] actions = new ActionCMD[]{
            new BIAddBIReportAction(),
            new BIDeleteBIReportAction(),
            new BIGetConnectionNamesAction(),
            new BIReportAction(),
            new BIContentAction(),
            new BIWidgetSettingAction(),
            new BIRemoveBookAction(),
            new BICheckNextPageAction(),
            new BICheckValidationOfExpressionAction(),
            new BIClearAllControlAction(),
            new BIFindMyReportPageAction(),
            new BIFindTemplatesShared2MeAction(),
            new BIGetAccessableFields4DimensionPickerAction(),
            new BIGetAccessableFieldsOfOneTableAction(),
            new BIGetAccessablePackagesAction(),
            new BIGetAccessableSearchResultAction(),
            new BIGetAccessableTablesOfOnePackageAction(),
            new BIGetAccessableValuesOfAFieldAction(),
            new BIGetAccessableValuesOfDimensionAction(),
            new BIGetDataStructureWhenAddingDimension(),
            new BIGetDimensionFieldValueAction(),
            new BIGetFullPathByATargetAndADimension(),
            new BIGetFullPathByTargets(),
            new BIGetFullPathByTargetsAndDimensions(),
            new BIGetMyReportListAction(),
            new BIGetShare2MeReportListAction(),
            new BIGetUnavailableDimensionMapsByTargetsAndDimensions(),
            new BIInitDeziPaneAction(),
            new BILoadFieldIndexAction(),
            new BIRemoveControlAction(),
            new BIRemoveGenaralControlAction(),
            new BIRemoveWidgetAction(),
            new BISearchUsersByKeywordAction(),
            new BISetBindWidgetValueAction(),
            new BISetControlValueAction(),
            new BISetGeneralControlValueAction(),
            new BIUpadateSessionAction(),
            new BIAddOrUpdateIncrementalUpdateAction(),
            new BICheckCubeStatusAction(),
            new BIFetchEmbConnectionTranslaterAction(),
            new BIGetAllBusinessPackagesAction(),
            new BIGetAllTemplatesMadeByAdminAction(),
            new BIGetAndModifyCubeUpdateTimeAction(),
            new BIGetBriefTablesOfOnePackageAction(),
            new BIGetCubeLogAction(),
            new BIGetFieldsInTableAction(),
            new BIGetIncrementalUpdateInfoAction(),
            new BISynchronousTableInforInPackage(),
            new BIUpdateTablesInPackageAction()
    };

    /**
     * 获取Action操作码.
     *
     * @return 操作码
     */
    @Override
    public String actionOP() {
        // This code routes requests to this service; the oper value then selects one action within
        // it by command name.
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
        // Context data is initialized on each request, before any privilege check runs.
        FSContext.initData();
        PrivilegeVote fsVote = getFSVote(req, res);
        // Common access is a second route: a root account gets through even when the FS vote
        // refuses.
        Authentication commonAuth = AuthenticationFactory.exAuth4CommonAccess(req);
        // && binds tighter than ||, so this reads "vote permitted, or (commonAuth present and
        // root)"; a null commonAuth fails only the second part.
        if (fsVote.isPermitted()
                || commonAuth != null && commonAuth.isRoot()) {
            // Only here is oper matched against the command names returned by the actions' getCMD.
            WebActionsDispatcher.dealForActionCMD(req, res, oper, actions);
        } else {
            // When refused, the vote's own action writes the response and no BI action runs.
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
            // A null authentication triggers one cookie pass and a second lookup, with no further
            // retry.
            if (authen == null){
                AbstractFSAuthService.dealCookie(request, response);
                //再次exauth
                authen = FSAuthenticationManager.exAuth4FineServer(request);
            }
            // authen may still be null here; it is passed to access unchanged, and the returned
            // vote is what process tests.
            return FSManager.getFSKeeper().access(authen);
    }
}
