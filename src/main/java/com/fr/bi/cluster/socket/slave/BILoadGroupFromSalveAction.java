/*
 * Loads the group structure of one column on this slave and sends it back. The table index is
 * picked by key from the generating or reading loader depending on args[1]. loadGroup runs with
 * the relations in args[3], and its result is cast to Serializable so it can be written.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeGeneratingTableIndexLoader;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 从机器获取groupkey
 *
 */
public class BILoadGroupFromSalveAction implements SocketAction {
    public static final byte CMD = 0x18;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] args) {
        BITableKey key = (BITableKey)args[0];
        BITableIndex index = null;
        // When args[1] is true the generating-table loader is used, and otherwise the
        // reading-table loader.
        if((Boolean)args[1]){
            index = ClusterCubeGeneratingTableIndexLoader.getInstance().getTableIndex(key);
        }else {
            index = ClusterCubeReadingTableIndexLoader.getInstance().getTableIndex(key);
        }
        int column = (Integer)args[2];
        BITableRelation[] relations = (BITableRelation[])args[3];

        // If loadGroup returns a type that is not Serializable, this cast throws
        // ClassCastException and no reply is written.
        BIClusterUtils.writeObject((Serializable) index.loadGroup(relations, column), oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
