/*
 * A command handler that reports its command byte and writes its reply to the given stream.
 */
package com.fr.bi.cluster.socket;

import java.io.ObjectOutputStream;
import java.io.Serializable;

public interface SocketAction {
    public abstract byte getCMD();

    public abstract void actionCMD(ObjectOutputStream oos, Serializable[] params);
}
