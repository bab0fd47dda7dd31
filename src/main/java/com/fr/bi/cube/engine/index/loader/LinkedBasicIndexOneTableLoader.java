/*
 * Regenerates link indexes for one table, always forced, but only for paths whose column field key
 * reports containing the given key table. Target tables are checked with the one-table-generate
 * membership test.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;

public class LinkedBasicIndexOneTableLoader extends LinkedBasicIndexLoader {

    private BITableKey key;

    public LinkedBasicIndexOneTableLoader(String dbName, String schema, String tableName, String dbLink, BITableKey key) {
        super(dbName, schema, tableName, dbLink, true);
        this.key = key;
    }

    protected boolean containsOneTable(BITableKey target, ColumnFieldKey cfk) {
        return containsTable(target) && cfk.containsTable(key);
    }

    protected boolean containsTable(BITableKey target) {
        return CubeUtils.containsTableByOneTableGenerate(target);
    }

}
