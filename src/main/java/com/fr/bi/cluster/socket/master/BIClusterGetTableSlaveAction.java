/*
 * Answers command 8 with the IP that the cluster status manager holds for a table key, which
 * command 11 registers.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.cluster.BIClusterStatusManager;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BIClusterGetTableSlaveAction implements SocketAction {

    public final static byte CMD = 8;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] params) {
        // params[0] must be a BITableKey; anything else throws before a reply is written.
        BITableKey tableKey = (BITableKey) params[0];
        BIClusterUtils.writeObject(BIClusterStatusManager.getInstance().getTableIP(tableKey), oos);
    }
}
