/*
 * Handles command 3. It takes the BITableKey in the first parameter, gathers every import
 * connection that the connection manager's iterator yields for that key, and sends them back as
 * one list.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BIClusterGetImportConnnection implements SocketAction {

    public static final byte CMD = 3;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] params) {
        BITableKey key = (BITableKey)params[0];
        // The iterator's items are copied into an ArrayList in iteration order, so the reply is a
        // single list object. An empty iterator gives an empty list rather than null.
        Iterator iter = BIConnectionManager.getInstance().getImportConnectionIterator(key);
        List<Object> result = new ArrayList<Object>();
        while (iter.hasNext()){
            result.add(iter.next());
        }
        BIClusterUtils.writeObject(result, oos);
    }
}
