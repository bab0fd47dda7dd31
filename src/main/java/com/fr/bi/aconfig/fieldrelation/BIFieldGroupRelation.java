/*
 * Describes a grouping column: each group name maps to a list of values of a source field, and the
 * grouping is exposed under a target field name. The group map is filled through pushFieldGroup,
 * parseJson or readXML, and read back through getGroupNameIterator, createValueKeyMap and the size
 * getters. JSON keeps the table identity under "table_infor" and the groups in a top-level "group"
 * array. XML writes a "target_column" child followed by "column_group" and "group_value" siblings,
 * and readXML needs each group's "column_group" before its values. getColumnChangedHashCode mixes
 * the table identity, both field names and the whole group map.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 分组关系<br>
 */
public class BIFieldGroupRelation extends BIAbstractFieldDefine implements XMLable, AddColumn {
    private static final long serialVersionUID = 4485764566578775306L;
    public static final String XML_TAG = "BIFieldGroupRelation";
    private String targetFieldName;
    /**
     * Raw map from group name (String) to a List of value Strings. Because it is a HashMap, the
     * order of group names in JSON and XML output is not the insertion order.
     */
    private Map group = new HashMap();

    @Override
    public int getColumnChangedHashCode() {

        final int prime = 31;
        int result = 1;
        result = prime * result + (this.getDbName() == null ? 0 : this.getDbName().hashCode());
        result = prime * result + (this.getSchema() == null || this.getSchema().equals("null") ? 0 : this.getSchema().hashCode());
        result = prime * result + (this.getTableName() == null ? 0 : this.getTableName().hashCode());
        result = prime * (result + (this.getFieldName() == null ? 0 : this.getFieldName().hashCode()))
                + (this.targetFieldName == null ? 0 : this.targetFieldName.hashCode());
        result = prime * result + group.hashCode();
        return result;
    }


    public BIFieldGroupRelation() {

    }

    public BIFieldGroupRelation(String dbName, String schema, String tableName, String targetFieldName, String fieldName) {
        this.setDbName(dbName);
        this.setSchema(schema);
        this.setTableName(tableName);
        this.setFieldName(fieldName);
        this.targetFieldName = targetFieldName;
    }

    /**
     * Stores the given list itself under name, replacing any earlier list that had the same name.
     */
    public void pushFieldGroup(String name, List groups) {
        group.put(name, groups);
    }

    /**
     * Inverse of asJsonObject. "group" is read from the outer object, not from "table_infor", and
     * a missing "schema_name" gives null. Each group entry becomes a new ArrayList of its
     * "group_details" strings, so a repeated group name keeps only the last list.
     */
    public static final BIFieldGroupRelation parseJson(JSONObject jsonobj) throws JSONException {
        JSONObject tableInfo = jsonobj.getJSONObject("table_infor");
        JSONArray groupsInfo = jsonobj.getJSONArray("group");
        String dbName = tableInfo.getString("connection_name");
        String tableName = tableInfo.getString("table_name");
        String schema = tableInfo.has("schema_name") ? tableInfo.getString("schema_name") : null;
        String fieldName = tableInfo.getString("field_name");
        String targetName = tableInfo.getString("target_field_name");
        BIFieldGroupRelation relation = new BIFieldGroupRelation(dbName, schema, tableName, targetName, fieldName);
        for (int i = 0, len = groupsInfo.length(); i < len; i++) {
            JSONObject groupInfo = groupsInfo.getJSONObject(i);
            String groupName = groupInfo.getString("group_name");
            JSONArray groupDetail = groupInfo.getJSONArray("group_details");
            List ds = new ArrayList();
            for (int j = 0, size = groupDetail.length(); j < size; j++) {
                ds.add(groupDetail.getString(j));
            }
            relation.pushFieldGroup(groupName, ds);
        }
        return relation;
    }

    /**
     * Each group's values are copied one by one into a fresh JSON array, so later additions to the
     * map's lists do not reach the returned object.
     */
    public JSONObject asJsonObject() throws JSONException {
        JSONObject jsonobj = new JSONObject();
        JSONObject field = new JSONObject();
        field.put("connection_name", this.getDbName());
        field.put("schema_name", this.getSchema());
        field.put("table_name", this.getTableName());
        field.put("target_field_name", this.targetFieldName);
        field.put("field_name", this.getFieldName());
        jsonobj.put("table_infor", field);

        JSONArray jsonArr = new JSONArray();
        Iterator it = group.keySet().iterator();
        while (it.hasNext()) {
            JSONObject groupJo = new JSONObject();
            String name = (String) it.next();
            groupJo.put("group_name", name);
            List dS = (List) group.get(name);
            JSONArray details = new JSONArray();
            for (Object a : dS) {
                details.put(a);
            }
            groupJo.put("group_details", details);
            jsonArr.put(groupJo);
        }

        jsonobj.put("group", jsonArr);

        return jsonobj;
    }

    /**
     * Called once per node. "column_group" registers an empty list unless that name already
     * exists, and "group_value" appends to the list named by its "group" attribute. A value must
     * therefore come after its group: a value naming an unknown group finds no list, and the add
     * call fails.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals(tagName, "target_column")) {
                this.setDbName(reader.getAttrAsString("dbName", ""));
                this.setSchema(reader.getAttrAsString("schema", null));
                this.setTableName(reader.getAttrAsString("tableName", ""));
                this.targetFieldName = reader.getAttrAsString("target_field_name", "");
                this.setFieldName(reader.getAttrAsString("field_name", ""));
            } else if (ComparatorUtils.equals(tagName, "column_group")) {
                String name = reader.getAttrAsString("group_name", "");
                if (!group.containsKey(name)) {
                    group.put(name, new ArrayList());
                }
            } else if (ComparatorUtils.equals(tagName, "group_value")) {
                String name = reader.getAttrAsString("group", "");
                List ds = (List) group.get(name);
                ds.add(reader.getAttrAsString("value", ""));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // target_column, each column_group and its group_value entries are siblings, the direct
        // children readXML reads. Each group_value repeats its group name so it can be matched on
        // read.
        writer.startTAG(XML_TAG);
        writer.startTAG("target_column");
        writer.attr("dbName", this.getDbName()).attr("tableName", this.getTableName()).attr("schema", this.getSchema()).attr("target_field_name", this.targetFieldName).attr("field_name", this.getFieldName());
        writer.end();
        Iterator it = this.getGroupNameIterator();
        while (it.hasNext()) {
            writer.startTAG("column_group");
            String name = (String) it.next();
            writer.attr("group_name", name);
            writer.end();
            List ds = (List) group.get(name);
            Iterator detailIt = ds.iterator();
            while (detailIt.hasNext()) {
                writer.startTAG("group_value");
                String detail = (String) detailIt.next();
                writer.attr("group", name);
                writer.attr("value", detail);
                writer.end();
            }
        }
        writer.end();
    }

    /**
     * 获取分组Map的iterator
     *
     * @return 组名的迭代器
     */
    public Iterator getGroupNameIterator() {
        return group.keySet().iterator();
    }

    /**
     * Returns the length of the longest group name as the column size. For example, groups "Low"
     * and "Medium" give 6, and no groups give 0.
     */
    public int getColumnSize() {
        int max = 0;
        Iterator it = this.getGroupNameIterator();
        while (it.hasNext()) {
            Object o = it.next();
            max = Math.max(max, ((String) o).length());
        }
        return max;
    }

    public String getTargetFieldName() {
        return this.targetFieldName;
    }

    public int getGroupSize() {
        return this.group.size();
    }

    /**
     * Inverts the groups into a value-to-group-name map for lookup by source value. A value listed
     * in two groups maps to whichever group is visited last, which depends on HashMap order.
     */
    public Map createValueKeyMap() {
        Map result = new HashMap();
        Iterator it = this.getGroupNameIterator();
        while (it.hasNext()) {
            Object gn = it.next();
            List ds = (List) group.get(gn);
            for (Object vl : ds) {
                result.put(vl, gn);
            }
        }
        return result;
    }
}
