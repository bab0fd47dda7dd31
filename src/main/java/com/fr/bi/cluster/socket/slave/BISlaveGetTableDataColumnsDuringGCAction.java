/*
 * Handles command 31 by sending back the column data of one table's index. The Boolean in data[1]
 * chooses between the loader singleton for cubes being generated and the one for cubes being read.
 * This lets the same request target either store while a generation is running.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.engine.index.loader.ClusterCubeGeneratingTableIndexLoader;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BISlaveGetTableDataColumnsDuringGCAction implements SocketAction{
    public static final byte CMD = 31;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] data) {
        BITableKey table = (BITableKey)data[0];
        boolean isGenerating = (Boolean)data[1];
        // Both branches assign it, so the null start value is never read.
        BITableIndex index = null;
        if(isGenerating){
            index = ClusterCubeGeneratingTableIndexLoader.getInstance().getTableIndex(table);
        }else{
            index = ClusterCubeReadingTableIndexLoader.getInstance().getTableIndex(table);
        }
        // If the chosen loader returns null for this key, this line throws and no reply is
        // written.
        BIClusterUtils.writeObject(index.getColumn(), oos);
    }
}
