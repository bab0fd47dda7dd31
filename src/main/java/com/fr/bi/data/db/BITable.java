/*
 * Holds a table as read from a source, with its columns kept in the order they were added, and
 * turns its comments into translation JSON. Callers build it, add each BIColumn with addColumn,
 * then call asJson4TableTranslater. getColumns hands out the live list, so changes made through it
 * show up in later JSON.
 */
package com.fr.bi.data.db;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A database table or data set as read from the source: schema, name, comment and columns.
 */
public class BITable implements Serializable {

    private static final long serialVersionUID = 1L;

    private String schema;
    private String tableName;
    private String comment;
    /**
     * The list starts empty so addColumn never meets null, and a column added twice is kept twice.
     */
    private List<BIColumn> columns = new ArrayList<BIColumn>();

    public BITable(String schema, String tableName, String comment) {
        this.schema = schema;
        this.tableName = tableName;
        this.comment = comment;
    }

    public void addColumn(BIColumn column) {
        columns.add(column);
    }

    public List<BIColumn> getColumns() {
        return columns;
    }

    /**
     * The table and column comments as translations, in the form
     * BIConnectionManager.saveTableTranslaterByJson reads.
     */
    public JSONObject asJson4TableTranslater(String connectionName) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("connection_name", connectionName);
        jo.put("schema_name", schema);
        jo.put("table_name", tableName);
        jo.put("table_name_text", comment);
        JSONArray fields = new JSONArray();
        // Adds one field object per column, in list order, with the column comment as its
        // translated text. A table with no columns gives an empty translated_fields array.
        for (BIColumn column : columns) {
            JSONObject field = new JSONObject();
            field.put("field_name", column.getName());
            field.put("field_name_text", column.getComment());
            fields.put(field);
        }
        jo.put("translated_fields", fields);
        return jo;
    }
}
