/*
 * Answers get_unavailable_dimension_maps_by_targets_and_dimension by checking, for each target,
 * whether the dimension's table can be reached from the target's table by a single relation path.
 * actionCMD reads targets, dimension and the isReturnRelation flag, and calls
 * createNewRelationListByJson once per target. Without the flag the reply is a plain array holding
 * the names of targets with no path or with several paths. With the flag, every target gets an
 * entry with its name, its table description and a trimmed copy of the dimension, which carries
 * target_relation when exactly one path exists.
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

public class BIGetUnavailableDimensionMapsByTargetsAndDimensions extends AbstractBIDeziAction {

    @Override
    public String getCMD() {
        return "get_unavailable_dimension_maps_by_targets_and_dimension";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String targets = WebUtils.getHTTPRequestParameter(req, "targets");
        String field = WebUtils.getHTTPRequestParameter(req, "dimension");
        // Only presence matters: any value at all switches to the detailed reply.
        String isReturnRelation = WebUtils.getHTTPRequestParameter(req, "isReturnRelation");
        JSONArray caches = new JSONArray();
        JSONArray targetArray = new JSONArray(targets);
        JSONObject dimension = new JSONObject(field);

        for (int i = 0; i < targetArray.length(); i++) {
            JSONObject o = targetArray.getJSONObject(i);
            // statistics_element is preferred; unlike the full-path action, table_infor is read
            // without first checking that it exists.
            JSONObject table = o.has("statistics_element") ? o.getJSONObject("statistics_element") : o.getJSONObject("table_infor");
            BITableRelation[][] relationlists = createNewRelationListByJson(table, dimension);
            if (isReturnRelation != null) {
                JSONObject newJO = new JSONObject();
                // A fresh copy is made for each target, so the target_relation added below belongs
                // to this entry alone and the parsed dimension is left unchanged.
                JSONObject dimensionClone = createClonedDimension(dimension);
                newJO.put("name", o.get("name"));
                newJO.put("target", table);
                if (relationlists != null) {
                    JSONArray cachesJSONArray = new JSONArray();
                    if (relationlists.length == 1) {
                        BITableRelation[] relations = relationlists[0];
                        for (int j = 0; j < relations.length; j++) {
                            cachesJSONArray.put(relations[j].createJSON());
                        }
                        dimensionClone.put("target_relation", cachesJSONArray);
                    }
                }
                newJO.put("dimension", dimensionClone);
                caches.put(newJO);
            } else if (relationlists == null || relationlists.length > 1) {
                caches.put(o.get("name"));
            }
        }
        WebUtils.printAsJSON(res, caches);
    }

    /**
     * 拷贝维度的部分字段
     */
    private JSONObject createClonedDimension(JSONObject dimension) throws JSONException {
        // Keys that are absent from the dimension stay absent in the copy instead of being set to
        // null; every key not named below is dropped.
        JSONObject dimensionClone = new JSONObject();
        if (dimension.has("connection_name")) {
            dimensionClone.put("connection_name", dimension.get("connection_name"));
        }
        if (dimension.has("table_name")) {
            dimensionClone.put("table_name", dimension.get("table_name"));
        }
        if (dimension.has("table_name_text")) {
            dimensionClone.put("table_name_text", dimension.get("table_name_text"));
        }
        if (dimension.has("schema_name")) {
            dimensionClone.put("schema_name", dimension.get("schema_name"));
        }
        if (dimension.has("field_name")) {
            dimensionClone.put("field_name", dimension.get("field_name"));
        }
        if (dimension.has("field_name_text")) {
            dimensionClone.put("field_name_text", dimension.get("field_name_text"));
        }
        if (dimension.has("field_type")) {
            dimensionClone.put("field_type", dimension.get("field_type"));
        }
        return dimensionClone;
    }

    /**
     * Same lookup as in the full-path action: equal key hash codes with no path give an empty
     * array; otherwise the CubeUtils result is returned unchanged, null included.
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
