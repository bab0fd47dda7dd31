/*
 * Applies an edited table description from the client to the configuration and then persists it.
 * The table JSON is first saved through the connection manager's table translator. For each entry
 * of its modified_relation_array, every relation on that foreign field is cleared, then one
 * relation to the given primary key may be added. If the table resolves to a business table, its
 * group, formula and union relations and field usability are synchronized. Nothing reaches storage
 * until the two writeResource calls at the end.
 */
package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.autil.BIBaseDataUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BISynchronousTableInforInPackage extends AbstractBIConfigureAction {
    @Override
    public String getCMD() {
        return "synchronous_table_infor_in_package";
    }

    @Override
    protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // All four parameters are parsed as JSON: table as an object, group_relation and
        // formula_relation as arrays, and union_relation as an object. The last three are parsed
        // only when the table resolves to a business table.
        String table=WebUtils.getHTTPRequestParameter(req,"table");
        String group_relation=WebUtils.getHTTPRequestParameter(req,"group_relation");
        String formula_relation=WebUtils.getHTTPRequestParameter(req,"formula_relation");
        String union_relation=WebUtils.getHTTPRequestParameter(req,"union_relation");


        JSONObject jo = new JSONObject(table);
        BIConnectionManager.getInstance().saveTableTranslaterByJson(jo, true);

        BIBusiTable busiTable=BIBaseDataUtils.getTableByJsonObject(jo);

        JSONArray jsAr=jo.getJSONArray("modified_relation_array");
        for(int i=0;i<jsAr.length();i++){
            JSONObject js=jsAr.getJSONObject(i);
            String foreignConn =js.getString("connection_name");
            // schema_name and dbLink are optional in each entry; when absent they become null, and
            // null is passed on as part of the table's identity.
            String foreignSchema = js.has("schema_name") ? js.getString("schema_name") : null;
            String foreignTableName = js.getString("table_name");
            String foreignFieldName = js.getString("field_name");
            String foreignDbLink = js.has("dbLink") ? js.getString("dbLink") : null;
            //先清空所有与当前外键有关的关联,再建立关联
            BIConnectionManager.getInstance().clearRelationByForeignField(foreignConn,foreignSchema,foreignTableName,foreignDbLink,foreignFieldName);
            // Clearing runs for every entry, so an entry whose primary_key is blank removes the
            // foreign field's relations and adds none.
            if(!StringUtils.isBlank(js.getString("primary_key"))){
                JSONObject primaryKey =js.getJSONObject("primary_key") ;
                String primaryConn = primaryKey.getString("connection_name");
                String primarySchema = primaryKey.has("schema_name") ? primaryKey.getString("schema_name") : null;
                String primaryTableName = primaryKey.getString("table_name");
                String primaryDbLink = primaryKey.has("dbLink") ? primaryKey.getString("dbLink") : null;
                String primaryFieldName = primaryKey.getString("field_name");
                BITableRelation relation=null;
                if(!StringUtils.isBlank(primaryFieldName)){
                    relation=new BITableRelation(  primaryConn,primarySchema,primaryTableName,primaryDbLink,primaryFieldName,
                            foreignConn,foreignSchema,foreignTableName,foreignDbLink,foreignFieldName);
                }
                BIConnectionManager.getInstance().addTableRelation(relation);
            }

        }
        if(busiTable!=null){
            busiTable.synchronousFieldRelation(jo.getString("connection_name"),new JSONArray(group_relation), new JSONArray(formula_relation),new JSONObject(union_relation));
            busiTable.synchronousFieldsUsability(jo.getJSONArray("fields"),jo.getString("connection_name"));
        }

        // The connection manager is written first, then the package manager; an exception from
        // either write propagates out of the action.
        FRContext.getCurrentEnv().writeResource(BIConnectionManager.getInstance());
        FRContext.getCurrentEnv().writeResource(BIBusiPackManager.getInstance());
    }
}
