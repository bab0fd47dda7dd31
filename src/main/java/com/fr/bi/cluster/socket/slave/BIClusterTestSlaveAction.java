/*
 * Slave-side handler that replies Boolean.TRUE. testSlave counts only that reply as a live slave,
 * and any exception as an unavailable one.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 测试从机是否可用
 */
public class BIClusterTestSlaveAction implements SocketAction {

    public static final byte CMD = 0x10;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] args) {
        BIClusterUtils.writeObject(Boolean.TRUE, oos);
    }
}
