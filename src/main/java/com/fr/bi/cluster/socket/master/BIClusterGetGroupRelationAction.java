/*
 * Handles command 2. It takes the BITableKey in the first parameter and writes back the group
 * relation that the connection manager's field relation holds for that table's database, schema,
 * name and link.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 获取GROUP的关联表
 */
public class BIClusterGetGroupRelationAction implements SocketAction {

    public static final byte CMD = 2;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] params) {
        // params[0] must be a BITableKey; otherwise a cast or index error is thrown before any
        // reply is written.
        BITableKey key = (BITableKey)params[0];
        BIClusterUtils.writeObject(BIConnectionManager.getInstance().getFieldRelation().getFieldGroupRelation(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink()), oos);
    }
}
