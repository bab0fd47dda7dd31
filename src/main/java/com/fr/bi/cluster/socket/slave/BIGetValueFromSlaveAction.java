/*
 * Computes one summary value (sum, max or min) over a column of a table index on this slave.
 * Unlike the other lookups here it always reads from the reading-table loader and has no
 * generating flag, so args[1] carries the summary type instead. The group value index in args[2]
 * selects the rows and args[3] gives the column.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BIGetValueFromSlaveAction implements SocketAction {

    public static final byte CMD = 0x17;

    /**
     * These are the summary type codes a caller sends in args[1]: 0 selects getSUMValue, 1
     * getMAXValue and 2 getMINValue.
     */
    public static final byte SUMARY = 0;  //sum
    public static final byte MAX = 1;
    public static final byte MIN = 2;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] args) {
        BITableKey key = (BITableKey) args[0];
        BITableIndex index = ClusterCubeReadingTableIndexLoader.getInstance().getTableIndex(key);
        byte summaryType = (Byte) args[1];
        // The GroupValueIndex itself arrives serialized in the request rather than being looked up
        // on this slave.
        GroupValueIndex groupValueIndex = (GroupValueIndex) args[2];
        int column = (Integer) args[3];
        switch (summaryType) {
            case SUMARY:
                BIClusterUtils.writeObject(index.getSUMValue(groupValueIndex, column), oos);
                break;
            case MAX:
                BIClusterUtils.writeObject(index.getMAXValue(groupValueIndex, column), oos);
                break;
            case MIN:
                BIClusterUtils.writeObject(index.getMINValue(groupValueIndex, column), oos);
                break;
            default:
                break;
        }

    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
