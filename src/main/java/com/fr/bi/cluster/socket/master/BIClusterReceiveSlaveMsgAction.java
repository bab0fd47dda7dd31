/*
 * Answers command 10 by acknowledging the sender and printing the message String from params[0] to
 * standard output.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;

import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BIClusterReceiveSlaveMsgAction implements SocketAction {

    public final static byte CMD = 10;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] params) {
        String msg = (String) params[0];
        // The reply from writeNull is sent before the message is printed.
        BIClusterUtils.writeNull(oos);
        System.out.println(msg);
    }
}
