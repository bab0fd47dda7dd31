/*
 * Answers the get_full_path_by_targets_and_dimensions command by finding, for each target in the
 * request, the chain of table relations that links the target's table to the table of a new
 * dimension. actionCMD parses the targets array and the dimension object, passes each target's
 * table description to createNewRelationListByJson, and keeps only targets with exactly one
 * relation path. The reply holds the dimension's name, its field_type as type, and a map array
 * that pairs each kept target's index with that path.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetFullPathByTargetsAndDimensions extends AbstractBIDeziAction {

    public String getCMD() {
        return "get_full_path_by_targets_and_dimensions";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String targets = WebUtils.getHTTPRequestParameter(req, "targets");
        String newDimension = WebUtils.getHTTPRequestParameter(req, "newDimension");
        JSONArray targetArray = new JSONArray(targets);
        JSONObject dimension = new JSONObject(newDimension);


        JSONObject resultJSONObject = new JSONObject();
        JSONArray map = new JSONArray();
        resultJSONObject.put("name", dimension.getString("name"));
        resultJSONObject.put("type", dimension.getInt("field_type"));
        resultJSONObject.put("map", map);

        // Targets are identified by their position i, so the client must match nameIndex against
        // the order of the targets array it sent.
        for (int i = 0; i < targetArray.length(); i++) {
            JSONObject tableInfo = null;
            // table_infor wins when both keys exist; a target with neither key is skipped and gets
            // no map entry.
            if (targetArray.getJSONObject(i).has("table_infor")) {
                tableInfo = targetArray.getJSONObject(i).getJSONObject("table_infor");
            } else if (targetArray.getJSONObject(i).has("statistics_element")) {
                tableInfo = targetArray.getJSONObject(i).getJSONObject("statistics_element");
            }
            if (tableInfo != null){
                BITableRelation[][] relationlists = createNewRelationListByJson(tableInfo, dimension);
                if (relationlists != null) {
                    JSONArray cachesJSONArray = new JSONArray();
                    // Only a single path is reported: an empty array (same table), or two or more
                    // alternative paths, all leave the target out of map.
                    if (relationlists.length == 1) {
                        BITableRelation[] relations = relationlists[0];
                        for (int j = 0; j < relations.length; j++) {
                            cachesJSONArray.put(relations[j].createJSON());
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("nameIndex",i);
                        jsonObject.put("target_relation",cachesJSONArray);
                        map.put(jsonObject);
                    }
                }
            }
        }
        WebUtils.printAsJSON(res, resultJSONObject);
    }



    /**
     * Builds a table key for each side from connection_name, table_name and the optional
     * schema_name and dbLink, then asks CubeUtils for the relation paths between them. When the
     * two keys have equal hash codes and no path is found, an empty array comes back instead of
     * null, so a dimension on the target's own table (same connection and table name) yields
     * length 0 and is told apart from an unreachable table.
     */
    protected static BITableRelation[][] createNewRelationListByJson(JSONObject tableJo, JSONObject fieldJo) throws JSONException {
        BITableKey t = new BITableKey(tableJo.getString("connection_name"), tableJo.has("schema_name") ? tableJo.getString("schema_name") : null, tableJo.getString("table_name"), tableJo.has("dbLink") ? tableJo.getString("dbLink") : null);
        BITableKey f = new BITableKey(fieldJo.getString("connection_name"),fieldJo.has("schema_name") ? fieldJo.getString("schema_name") : null,fieldJo.getString("table_name"),fieldJo.has("dbLink") ? fieldJo.getString("dbLink") : null);
        BITableRelation[][] relationlists = CubeUtils.createNewRelationList(t, f);
        if (t.hashCode() == f.hashCode() && relationlists == null) {
            return new BITableRelation[0][];
        } else {
            return relationlists;
        }
    }
}
