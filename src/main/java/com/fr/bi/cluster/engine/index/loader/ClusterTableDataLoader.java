/*
 * Loads a table's data into a cube on a cluster node. The data source is swapped for a cluster
 * source, the start message goes to the console and to the master, and key checks are passed to
 * BIClusterUtils.
 */
package com.fr.bi.cluster.engine.index.loader;

import com.fr.bi.cluster.data.BIClusterTableDataSource;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.TableDataLoader;
import com.fr.bi.data.BIDataColumn;

public class ClusterTableDataLoader extends TableDataLoader {

    public ClusterTableDataLoader(String dbName, String schema, String tableName, String dbLink, int version) {
        super(dbName, schema, tableName, dbLink, version);
        // This overwrites the td that the parent constructor set, so all later reads use the
        // cluster source.
        td = new BIClusterTableDataSource(dbName, schema, tableName, dbLink);
    }

    @Override
    protected void writeStartLog() {
        String msg = "开始生成表：" + td.toString() + " Cube文件：";
        System.out.println(msg);
        BIClusterUtils.tellMasterMsg(msg);
    }

    @Override
    protected boolean isPrimayKey(BIDataColumn column) {
        return BIClusterUtils.isPrimayKey(column);
    }

    @Override
    protected boolean isForeignKey(BIDataColumn column) {
        return BIClusterUtils.isForeignKey(column);

    }
}
