package com.fr.bi.cluster.socket.master;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class BIClusterGetImportConnnection implements SocketAction {

    public final static byte CMD = 3;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] params) {
        BITableKey key = (BITableKey) params[0];
        Iterator iterator = BIConnectionManager.getInstance().getImportConnectionIterator(key);
        ArrayList relations = new ArrayList();
        while (iterator.hasNext()) {
            relations.add(iterator.next());
        }
        BIClusterUtils.writeObject(relations, oos);
    }
}
