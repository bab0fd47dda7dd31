/*
 * Describes a computed column of a table whose values come from a list of formula blocks, together
 * with the column's declared type and size. The definition travels in two forms. One is a JSON
 * object whose fields sit under "table_infor", built by parseJson and asJsonObject. The other is
 * an XML element whose single "target_column" child holds every value as an attribute, with the
 * blocks stored as a JSON array string. getColumnChangedHashCode folds the table identity, field
 * name, size, type and blocks into one number, so a change to any of them can alter the result.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 一个字段的公式算出来的
 *
 */
public class BIFieldFormulaRelation extends BIAbstractFieldDefine implements XMLable, AddColumn {

    private static final long serialVersionUID = 4641995739818319464L;

    public static final String XML_TAG = "BIFieldFormulaRelation";

    /**
     * Formula blocks in evaluation order; may be null, and null entries are skipped whenever the
     * blocks are serialized.
     */
    private BIFormulaCalculateTarget.Block expression[];

    private int columnType;

    private int columnSize;

    public BIFieldFormulaRelation() {

    }

    public BIFieldFormulaRelation(String dbName, String schema, String tableName, BIFormulaCalculateTarget.Block expression[], String fieldName, int columnType, int columnSize) {
        this.setDbName(dbName);
        this.setSchema(schema);
        this.setTableName(tableName);
        this.setFieldName(fieldName);
        this.expression = expression;
        this.columnType = columnType;
        this.columnSize = columnSize;
    }

    /**
     * Turns the blocks into a JSON array, skipping null slots. A null or empty expression
     * therefore yields "[]", and the array can be shorter than expression. This is the form that
     * both asJsonObject and writeXML store.
     */
    private JSONArray createBlockArray() throws Exception {
        JSONArray jsonArr = new JSONArray();
        if (expression != null) {
            for (int i = 0, len = expression.length; i < len; i++) {
                if (expression[i] != null) {
                    jsonArr.put(expression[i].createJSON());
                }
            }
        }
        return jsonArr;
    }

    public int getColumnSize() {
        return this.columnSize;
    }

    /**
     * Rebuilds a relation from the object produced by asJsonObject. A missing "schema_name" gives
     * a null schema. Column type and size are read as text and parsed with Integer.valueOf, so
     * "12" becomes 12 and a non-numeric value throws NumberFormatException. Every element of
     * "expression" becomes one new Block, so the resulting array has no null slots.
     */
    public static final BIFieldFormulaRelation parseJson(JSONObject jsonobj) throws Exception {
        JSONObject tableInfo = jsonobj.getJSONObject("table_infor");
        String dbName = tableInfo.getString("connection_name");
        String tableName = tableInfo.getString("table_name");
        String schema = tableInfo.has("schema_name") ? tableInfo.getString("schema_name") : null;
        String fieldName = tableInfo.getString("field_name");
        String columnType = tableInfo.getString("column_type");
        String columnSize = tableInfo.getString("column_size");
        JSONArray jsonArr = tableInfo.getJSONArray("expression");
        BIFormulaCalculateTarget.Block expression[] = new BIFormulaCalculateTarget.Block[jsonArr.length()];

        for (int i = 0, len = jsonArr.length(); i < len; i++) {
            expression[i] = new BIFormulaCalculateTarget.Block();
            expression[i].parseJSON(jsonArr.getJSONObject(i));
        }
        return new BIFieldFormulaRelation(dbName, schema, tableName, expression, fieldName, Integer.valueOf(columnType).intValue(), Integer.valueOf(columnSize).intValue());
    }

    public JSONObject asJsonObject() throws Exception {
        JSONObject jsonobj = new JSONObject();
        JSONObject field = new JSONObject();
        field.put("connection_name", this.getDbName());
        field.put("schema_name", this.getSchema());
        field.put("table_name", this.getTableName());
        field.put("column_size", this.columnSize);
        field.put("column_type", this.columnType);
        field.put("expression", this.createBlockArray());
        field.put("field_name", this.getFieldName());
        jsonobj.put("table_infor", field);
        return jsonobj;
    }

    /**
     * Called by the XML reader for each node; only a child named "target_column" is read. Missing
     * attributes fall back to empty strings, a null schema, zero type and size, and "[]", which
     * gives an empty block array.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals(tagName, "target_column")) {
                this.setDbName(reader.getAttrAsString("dbName", ""));
                this.setSchema(reader.getAttrAsString("schema", null));
                this.setTableName(reader.getAttrAsString("tableName", ""));
                // A parse failure is caught so the remaining attributes are still read. If it
                // happens part way through the loop, the slots after the failing one stay null,
                // and createBlockArray skips them on the next write.
                try {
                    String str = reader.getAttrAsString("expression", "[]");
                    JSONArray jsonArr = new JSONArray(str);
                    this.expression = new BIFormulaCalculateTarget.Block[jsonArr.length()];
                    for (int i = 0, len = jsonArr.length(); i < len; i++) {
                        this.expression[i] = new BIFormulaCalculateTarget.Block();
                        expression[i].parseJSON(jsonArr.getJSONObject(i));
                    }
                } catch (Exception e) {
                }
                this.setFieldName(reader.getAttrAsString("field_name", ""));
                this.columnType = reader.getAttrAsInt("column_type", 0);
                this.columnSize = reader.getAttrAsInt("column_size", 0);
            }
        }
    }

    protected void readExtra(XMLableReader reader) {

    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("target_column");
        writer.attr("dbName", this.getDbName());
        writer.attr("tableName", this.getTableName());
        writer.attr("schema", this.getSchema());
        // If the blocks cannot be turned into JSON, the expression attribute is left out, and
        // readXML then falls back to "[]" and an empty block list.
        try {
            writer.attr("expression", this.createBlockArray().toString());
        } catch (Exception e) {
        }
        writer.attr("field_name", this.getFieldName());
        writer.attr("column_size", this.getColumnSize());
        writer.attr("column_type", this.getColumnType());
        writer.end();
        writer.end();
    }

    public BIFormulaCalculateTarget.Block[] getCalculateExpress() {
        return this.expression;
    }

    public int getColumnType() {
        return this.columnType;
    }

    @Override
    public int getColumnChangedHashCode() {

        // Uses the usual multiply-by-31 accumulation over the stored fields. A schema that is null
        // and one that is the text "null" both contribute 0, so the two forms give the same value.
        // The blocks are hashed through CubeUtils.hashCode.
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.getDbName() == null ? 0 : this.getDbName().hashCode());
        result = prime * result + (this.getSchema() == null || this.getSchema().equals("null") ? 0 : this.getSchema().hashCode());
        result = prime * result + (this.getTableName() == null ? 0 : this.getTableName().hashCode());
        result = prime * result + (this.getFieldName() == null ? 0 : this.getFieldName().hashCode());
        result = prime * result + this.columnSize;
        result = prime * result + this.columnType;
        result = prime * result + CubeUtils.hashCode(this.expression);
        return result;
    }
}
