/*
 * Fetches values of one row from a table index on this slave and writes them back. The loader is
 * chosen by the boolean in args[1], args[2] gives the row and args[3] the column positions to
 * read. The result of getRow is sent as one object.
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

/**
 * 从机器获取指标
 *
 */
public class BIGetRowsFromSlaveAction implements SocketAction {
    public static final byte CMD = 0x15;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] args) {
        BITableKey key = (BITableKey) args[0];
        BITableIndex index = null;
        // When args[1] is true the generating-table loader is used, and otherwise the
        // reading-table loader.
        if ((Boolean) args[1]) {
            index = ClusterCubeGeneratingTableIndexLoader.getInstance().getTableIndex(key);
        } else {
            index = ClusterCubeReadingTableIndexLoader.getInstance().getTableIndex(key);
        }

        Integer row = (Integer) args[2];
        // cols must arrive as an int[]. An Integer[] or any other array type fails this cast.
        int[] cols = (int[]) args[3];
        BIClusterUtils.writeObject(index.getRow(row, cols), oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
