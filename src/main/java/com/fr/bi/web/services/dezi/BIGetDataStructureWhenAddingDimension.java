/*
 * Works out which tables a set of targets touches and answers them as {"targets": [...]}. Each
 * target's "table_infor" object, or else its "statistics_element" object, becomes a table key. For
 * each distinct table, the first such object seen is returned, with its display name added.
 * BIConnectionManager then supplies field definitions for the collected keys, and each of their
 * tables not yet listed is appended as the definition's JSON.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BITableFieldDefine;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetDataStructureWhenAddingDimension extends AbstractBIDeziAction{

	@Override
	public String getCMD() {
		return "get_data_structure_when_adding_dimension";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		String target = WebUtils.getHTTPRequestParameter(req, "targets");
		JSONArray ja = new JSONArray(target);
		List<BITableKey> uses = new ArrayList<BITableKey>();
		JSONArray des = new JSONArray();
		for(int i = 0; i < ja.length(); i++){
			JSONObject tar = ja.getJSONObject(i);
			JSONObject use_ob = null;
			// "table_infor" wins when both objects are present; a target with neither is skipped.
			if(tar.has("table_infor")){
				use_ob = tar.getJSONObject("table_infor");
			} else if(tar.has("statistics_element")){
				use_ob = tar.getJSONObject("statistics_element");
			}
			if(use_ob != null){
				// "schema_name" and "dbLink" are optional and become null when absent;
				// "connection_name" and "table_name" are read with getString and must be present.
				BITableKey table = new BITableKey(use_ob.getString("connection_name"), use_ob.has("schema_name") ? use_ob.getString("schema_name") : null, use_ob.getString("table_name"), use_ob.has("dbLink") ? use_ob.getString("dbLink") : null);
				BITableFieldDefine define;
				if(use_ob.has("field_name")){
					define = new BITableFieldDefine(table.getDbName(), table.getSchema(), table.getTableName(), use_ob.getString("field_name"));
				} else{
					define = new BITableFieldDefine(table.getDbName(), table.getSchema(), table.getTableName());
				}
				JSONObject js = define.createJSON();
				// The display name from the field definition is copied into the target object only
				// when the definition's JSON has one.
				if(js.has("table_name_text")){
					use_ob.put("table_name_text", js.get("table_name_text"));
				}
				// Matching relies on BITableKey equality. For example, two targets on the same
				// table give one entry in des, the first target's object.
				if(!uses.contains(table)){
					des.put(use_ob);
					uses.add(table);
				}
			}
		}
		// The collected table keys are passed as a list; each element of the result is cast to a
		// set of field definitions.
		Iterator all_columns = BIConnectionManager.getInstance().getAllKeysByTargets(uses).iterator();
		while(all_columns.hasNext()){
			Set<BIAbstractFieldDefine> single_set = (Set<BIAbstractFieldDefine>) all_columns.next();
			for(BIAbstractFieldDefine define : single_set){
				BITableKey table = define.createKey();
				// uses grows as tables are added, so a related table found in several sets is
				// still listed once.
				if(!uses.contains(table)){
					uses.add(table);
					des.put(define.createJSON());
				}
			}
		}
		JSONObject ob = new JSONObject();
		ob.put("targets", des);
		WebUtils.printAsJSON(res, ob);
	}

}
