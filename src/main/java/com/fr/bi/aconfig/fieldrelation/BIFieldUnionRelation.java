/*
 * Abstract base for a relation between fields of one table. It stores the table's database name,
 * schema and table name, and leaves to subtypes the number of produced columns, their names, types
 * and sizes, index building and a query pattern. readXML and writeXML handle only the three
 * identity attributes of the current element, so the caller or subtype opens and closes the tag.
 * getColumnIndex finds a produced field among source columns by name.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.data.BIDataColumn;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 字段之间的关系
 */
public abstract class BIFieldUnionRelation implements XMLable, AddColumn {
    private static final long serialVersionUID = -7692963103208593031L;
    public static final String XML_TAG = "BIFieldUnionRelation";
    protected String dbName;
    protected String schemaName;
    protected String tableName;
    protected String dbLink;

    public BIFieldUnionRelation() {

    }

    public BIFieldUnionRelation(String dbName, String schemaName, String tableName) {
        this.dbName = dbName;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    public JSONObject asJsonObject() throws JSONException {

        JSONObject jsonobj = new JSONObject();
        jsonobj.put("connection_name", this.dbName);
        jsonobj.put("schema_name", this.schemaName);
        jsonobj.put("table_name", this.tableName);
        return jsonobj;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Reads attributes of the current element; a missing schema stays null and missing names
        // become empty strings.
        this.dbName = reader.getAttrAsString("dbName", "");
        this.schemaName = reader.getAttrAsString("schema", null);
        this.tableName = reader.getAttrAsString("tableName", "");

    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.attr("dbName", this.dbName).attr("tableName", this.tableName).attr("schema", this.schemaName);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getDbName() {

        return this.dbName;
    }

    public String getSchemaName() {

        return this.schemaName;
    }

    public String getTableName() {

        return this.tableName;
    }

    public abstract int getColumnLength();

    public abstract int getColumnType(BIDataColumn source[]);

    public abstract String getFieldName(int index);

    public abstract int getColumnSize(int index, BIDataColumn source[]);

    public abstract void createIndexMap(long groupCounts[], long rowCount, BIDataColumn source[], String tablePath, int start, int end);

    /**
     * Searches the source columns in order by field name and returns the first match, or -1 when
     * no column has that name; callers must check for -1 before indexing.
     */
    protected static int getColumnIndex(BIDataColumn source[], String fieldName) {
        for (int i = 0, len = source.length; i < len; i++) {
            if (ComparatorUtils.equals(source[i].getFieldName(), fieldName)) {
                return i;
            }
        }
        return -1;
    }

    protected int getFieldColumnIndex(int index, BIDataColumn source[]) {
        return getColumnIndex(source, this.getFieldName(index));
    }

    public abstract String getIdFieldName();

    public abstract String createQueryPattern();

    /**
     * Only the table identity enters this hash, so subtypes keep this value unless they override
     * it. A schema of null and a schema of the text "null" both contribute 0.
     */
    @Override
    public int getColumnChangedHashCode() {

        final int prime = 31;
        int result = 1;
        result = prime * result + (this.getDbName() == null ? 0 : this.getDbName().hashCode());
        result = prime * result + (this.getSchemaName() == null || this.getSchemaName().equals("null") ? 0 : this.getSchemaName().hashCode());
        result = prime * result + (this.getTableName() == null ? 0 : this.getTableName().hashCode());
        return result;
    }

    public String getDBLink() {
        return this.dbLink;
    }
}
