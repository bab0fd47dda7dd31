/*
 * Handles a slave socket command that takes a Byte from args[0], sets it as the status of the
 * CubeIndexLoader singleton, and then sends an empty reply through BIClusterUtils.writeNull.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;

import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BIChangeSlaveStatusAction implements SocketAction {
    public static final byte CMD = 0x0d;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] args) {
        byte status = (Byte) args[0];

        CubeIndexLoader.getInstance().setStatus(status);
        BIClusterUtils.writeNull(oos);
    }
}
