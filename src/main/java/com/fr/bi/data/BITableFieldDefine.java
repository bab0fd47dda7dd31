package com.fr.bi.data;

/**
 * A table, or one of its fields, to describe as JSON (with its translated names).
 */
public class BITableFieldDefine extends BIAbstractFieldDefine {

    private static final long serialVersionUID = 1L;

    public BITableFieldDefine(String dbName, String schema, String tableName) {
        setDbName(dbName);
        setSchema(schema);
        setTableName(tableName);
    }

    public BITableFieldDefine(String dbName, String schema, String tableName, String fieldName) {
        this(dbName, schema, tableName);
        setFieldName(fieldName);
    }
}
