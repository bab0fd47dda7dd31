package com.fr.bi.data;

import com.fr.bi.cube.engine.store.BITableKey;

/**
 * A table named by connection, schema, table name and db link.
 */
public interface BITableDefine extends Cloneable {

    String getDbName();

    void setDbName(String dbName);

    String getTableName();

    void setTableName(String tableName);

    String getSchema();

    void setSchema(String schema);

    String getDBLink();

    BITableKey createKey();
}
