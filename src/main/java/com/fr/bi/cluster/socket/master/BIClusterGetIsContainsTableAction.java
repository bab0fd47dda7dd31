/*
 * Handles command 4. It writes back CubeUtils.containsTable for the BITableKey in the first
 * parameter, which tells the caller whether the cube holds that table.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BIClusterGetIsContainsTableAction implements SocketAction {
    public static final byte CMD = 4;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] params) {
        // A missing or non-BITableKey first parameter throws before any reply is written.
        BITableKey key = (BITableKey)params[0];
        BIClusterUtils.writeObject(CubeUtils.containsTable(key), oos);
    }
}
