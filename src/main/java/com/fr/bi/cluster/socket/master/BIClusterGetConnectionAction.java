/*
 * Answers command 0 by looking up a data connection by name and writing it to the requester's
 * stream.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.file.DatasourceManager;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Slave获取connection
 */
public class BIClusterGetConnectionAction implements SocketAction {

    public static final byte CMD = 0;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] params) {
        // params[0] must be the connection name String, or the index or cast fails before any
        // reply is written.
        String connectionName = (String) params[0];
        BIClusterUtils.writeObject(DatasourceManager.getInstance().getConnection(connectionName), oos);
    }
}
