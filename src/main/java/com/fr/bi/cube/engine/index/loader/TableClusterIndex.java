/*
 * TableIndex variant that hands the primary-key and foreign-key checks on a column to
 * BIClusterUtils; both constructors simply forward to TableIndex.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.data.BIDataColumn;

public class TableClusterIndex extends TableIndex {

    private static final long serialVersionUID = -4698925283650898059L;

    public TableClusterIndex(String dbName, String schema, String tableName, String dbLink) {
        super(dbName, schema, tableName, dbLink);
    }

    public TableClusterIndex(String dbName, String schema, String tableName, String dbLink, String rootPath) {

        super(dbName, schema, tableName, dbLink, rootPath);
    }

    protected boolean isPrimayKey(BIDataColumn header) {
        return BIClusterUtils.isPrimayKey(header);
    }

    protected boolean isForeignKey(BIDataColumn header) {
        return BIClusterUtils.isForeignKey(header);
    }



}
