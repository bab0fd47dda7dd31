/*
 * Answers command 12 by storing a status byte for a slave IP in the cluster status manager, then
 * acknowledging with writeNull.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.cluster.BIClusterStatusManager;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;

import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BIClusterSetSlaveStatusAction implements SocketAction {

    public final static byte CMD = 12;

    @Override
    public byte getCMD() { return CMD;}

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] params) {
        String ip = (String) params[0];
        // params[1] must be a boxed Byte; a null here throws NullPointerException on unboxing
        // before the status is stored.
        byte status = (Byte) params[1];
        BIClusterStatusManager.getInstance().registSlaveStatus(ip, status);
        BIClusterUtils.writeNull(oos);
    }
}
