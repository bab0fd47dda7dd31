/*
 * Adds a field name to a table definition, reads it and the table location fields from JSON, and
 * writes JSON that also holds the translated field and table names plus pinyin initials.
 * Translations come from a translater looked up by this definition's connection, schema and table.
 * Copying works through the copy constructor or clone, both of which carry the field name over.
 */
package com.fr.bi.data;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableTranslater;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.json.JSONObject;
import com.fr.json.TransJSON;
import com.fr.stable.pinyin.PinYinUtils;

public abstract class BIAbstractFieldDefine extends BIAbstractTableDefine implements BIFieldDefine, TransJSON, Cloneable {

    private static final long serialVersionUID = -3365038431375696377L;

    /**
     * Starts as an empty string rather than null, so toString and JSON output hold "" until a name
     * is set.
     */
    private String fieldName = "";//字段名

    public BIAbstractFieldDefine() {

    }

    public BIAbstractFieldDefine(BIAbstractFieldDefine biAbstractFieldDefine) {
        super(biAbstractFieldDefine);
        this.setFieldName(biAbstractFieldDefine.getFieldName());
    }

    @Override
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Returns the translated name, falling back to the stored name when the translater gives null;
     * translater must not be null.
     */
    public String getFieldName4View(BITableTranslater translater) {
        String result = translater.translateFieldName(fieldName);
        return result == null ? fieldName : result;
    }

    @Override
    public Object clone() {
        BIAbstractFieldDefine newFieldDefine = (BIAbstractFieldDefine) super.clone();
        newFieldDefine.fieldName = fieldName;
        return newFieldDefine;
    }

    /**
     * Only keys present in the JSON are applied, so absent ones keep their current values; the
     * table-level setters also clear the cached table key.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("field_name")) {
            this.setFieldName(jo.getString("field_name"));
        }
        if (jo.has("connection_name")) {
            this.setDbName(jo.getString("connection_name"));
        }
        if (jo.has("table_name")) {
            this.setTableName(jo.getString("table_name"));
        }
        if (jo.has("schema_name")) {
            this.setSchema(jo.getString("schema_name"));
        }
        if (jo.has("dbLink")) {
            this.setDBLink(jo.getString("dbLink"));
        }
    }

    @Override
    public JSONObject createJSON() throws Exception {
        // The translater is looked up again on every call, using this definition's connection,
        // schema and table name.
        BITableTranslater translater = BIConnectionManager.getInstance().getTableTranslater(getDbName(), getSchema(),  getTableName());
        JSONObject jo = super.createJSON();
        String fieldNameText = translater.translateFieldName(this.getFieldName());
        jo.put("field_name_text", fieldNameText);
        // Pinyin initials are taken from the translated name when one exists, otherwise from the
        // raw field name.
        jo.put("py", fieldNameText == null ? PinYinUtils.pinyinFirstLetters(this.getFieldName()) : PinYinUtils.pinyinFirstLetters(fieldNameText));
        jo.put("field_name", getFieldName());
        jo.put("table_name_text", translater.translateTableName(getSchema(), getTableName()));
        return jo;
    }

    /**
     * 字符串表示.
     *
     * @return 字符串表示.
     */
    @Override
    public String toString() {
        StringBuffer desc = new StringBuffer();
        desc.append(this.getDbName()).append(".");
        desc.append(this.getSchema()).append(".");
        // The dbLink value from OracleDialect is appended right after the table name, with no dot
        // between them.
        desc.append(this.getTableName()).append(OracleDialect.getDBLinkValue(this.getDBLink())).append(".");
        desc.append(this.getFieldName());
        return desc.toString();
    }
}
