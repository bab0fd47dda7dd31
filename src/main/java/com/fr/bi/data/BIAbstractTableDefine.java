/*
 * Identifies a table by connection name, schema, table name and dbLink, and caches a BITableKey
 * built from it. Every setter clears the cache, so createKey always reflects the current fields.
 * equals compares connection and table names ignoring case, the schema after normalizing, and
 * dbLink exactly. tableEquals is a looser, fully case-insensitive check.
 */
package com.fr.bi.data;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.general.ComparatorUtils;
import com.fr.json.CreateJSON;
import com.fr.json.JSONObject;

import java.io.Serializable;

public abstract class BIAbstractTableDefine implements BITableDefine, CreateJSON, Serializable {

    private static final long serialVersionUID = 9196168550564527877L;

    private String dbName;//数据连接名称

    private String tableName;//表名

    private String schema;//结构标志

    private String dbLink;//dbLink
    /**
     * Lazily built by createKey and nulled by every setter; transient, so a deserialized instance
     * rebuilds it on first use.
     */
    private transient BITableKey key;

    public BIAbstractTableDefine() {

    }

    public BIAbstractTableDefine(BIAbstractTableDefine biAbstractTableDefine) {
        this.setDbName(biAbstractTableDefine.getDbName());
        this.setSchema(biAbstractTableDefine.getSchema());
        this.setTableName(biAbstractTableDefine.getTableName());
        this.setDBLink(biAbstractTableDefine.getDBLink());
    }

    @Override
    public void setDbName(String dbName) {
        this.dbName = dbName;
        key = null;
    }

    @Override
    public String getDbName() {
        return dbName;
    }


    @Override
    public void setTableName(String name) {
        tableName = name;
        key = null;
    }

    /**
     * 获得表名
     *
     * @return 表名
     */
    @Override
    public String getTableName() {
        return this.tableName;
    }


    /**
     * 复制一个表定义
     *
     * @return 复制的表定义
     */

    @Override
    public Object clone() {
        BIAbstractTableDefine newTableDefine = null;
        try {
            newTableDefine = (BIAbstractTableDefine) super.clone();
        } catch (CloneNotSupportedException e) {
            // If the runtime class does not support cloning, the same instance is returned instead
            // of a copy.
            return this;
        }
        newTableDefine.dbName = this.dbName;
        newTableDefine.tableName = this.tableName;
        newTableDefine.schema = this.schema;
        // Cleared so the copy builds its own key from its own fields.
        newTableDefine.key = null;
        newTableDefine.dbLink = this.dbLink;
        return newTableDefine;
    }

    @Override
    public BITableKey createKey() {
        if (key == null) {
            key = new BITableKey(this);
        }
        return key;
    }

    public boolean tableEquals(Object obj) {

        // Accepts any subclass instance and compares all four parts ignoring case, including
        // dbLink, which equals compares exactly.
        if ((obj instanceof BIAbstractTableDefine)) {
            BIAbstractTableDefine tableInfo1 = (BIAbstractTableDefine) obj;
            return CubeUtils.stringEqualsIgnoreCase(getSchema(), tableInfo1.getSchema())
                    && CubeUtils.stringEqualsIgnoreCase(getDbName(), tableInfo1.getDbName())
                    && CubeUtils.stringEqualsIgnoreCase(getTableName(), tableInfo1.getTableName())
                    && CubeUtils.stringEqualsIgnoreCase(getDBLink(), tableInfo1.getDBLink());
        }
        return false;
    }


    @Override
    public String getDBLink() {
        return dbLink;
    }

    @Override
    public String getSchema() {
        return schema;
    }

    @Override
    public void setSchema(String schema) {
        // Stored normalized: null or "null" in any case becomes null, and anything else is
        // uppercased, e.g. "dbo" becomes "DBO", so getSchema returns the normalized form.
        this.schema = schemaNullCheck(schema);
        key = null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BIAbstractTableDefine other = (BIAbstractTableDefine) obj;
        // Requires the same runtime class, so a subclass instance never equals a parent-class one;
        // names are uppercased before comparing, and null matches only null.
        return (ComparatorUtils.equals(dbName == null ? null : dbName.toUpperCase(), other.dbName == null ? other.dbName : other.dbName.toUpperCase()))
                && ComparatorUtils.equals(schemaNullCheck(schema), schemaNullCheck(other.schema))
                && (ComparatorUtils.equals(tableName == null ? null : tableName.toUpperCase(), other.tableName == null ? null : other.tableName.toUpperCase()))
                && ComparatorUtils.equals(getDBLink(), other.getDBLink());
    }

    /**
     * Hashes what equals compares, so equal definitions share a bucket in hash maps and sets.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dbName == null) ? 0 : dbName.toUpperCase().hashCode());
        String checkedSchema = schemaNullCheck(schema);
        result = prime * result + ((checkedSchema == null) ? 0 : checkedSchema.hashCode());
        result = prime * result + ((tableName == null) ? 0 : tableName.toUpperCase().hashCode());
        result = prime * result + ((getDBLink() == null) ? 0 : getDBLink().hashCode());
        return result;
    }

    /**
     * Applying this twice gives the same result, since its output is always null or already
     * uppercase.
     */
    protected String schemaNullCheck(String schema) {
        if (schema == null || "null".equalsIgnoreCase(schema)) {
            return null;
        }
        return schema.toUpperCase();
    }

    public void setDBLink(String dbLink) {
        this.dbLink = dbLink;
        key = null;
    }

    /**
     * 字符串表示.
     *
     * @return 字符串表示.
     */
    @Override
    public String toString() {
        // Joins the raw fields with dots; null fields appear as "null".
        StringBuffer desc = new StringBuffer();
        desc.append(dbName).append(".")
                .append(schema).append(".")
                .append(tableName).append(".")
                .append(dbLink);
        return desc.toString();
    }

    @Override
    public JSONObject createJSON() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("connection_name", this.getDbName());
        // The schema written here is the normalized value, uppercase or null.
        jo.put("schema_name", this.getSchema());
        jo.put("table_name", this.getTableName());
        jo.put("dbLink", this.getDBLink());
        return jo;
    }
}
