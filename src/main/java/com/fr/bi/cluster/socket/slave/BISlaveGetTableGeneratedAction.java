/*
 * Handles command 33 by asking the local CubeManager about a table's cube version and sending back
 * the answer. The four parts of the table key are used twice: once to build the table path through
 * CubeUtils.createTablePath, and again as separate arguments to checkVersion.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BISlaveGetTableGeneratedAction implements SocketAction{
    public static final byte CMD = 33;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] data) {
        BITableKey tableKey = (BITableKey)data[0];
        // The four parts are pulled out once, so the path and the checkVersion call are built from
        // the same values.
        String dbName = tableKey.getDbName(), schema = tableKey.getSchema(), tableName = tableKey.getTableName(), dbLink = tableKey.getDBLink();
        BIClusterUtils.writeObject(CubeManager.getCubeManager().checkVersion(true, CubeUtils.createTablePath(
                dbName, schema, tableName, dbLink), dbName, schema, tableName, dbLink), oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
