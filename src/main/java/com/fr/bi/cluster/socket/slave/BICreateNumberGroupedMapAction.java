/*
 * Serves a remote request to build a grouped map for one numeric column on this slave. It picks a
 * table index by key from the generating or reading loader according to a boolean flag. It unpacks
 * the column, total row count, relations and group infos from fixed argument positions. The map
 * returned by createGroupedMap is written back as one serialized object.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeGeneratingTableIndexLoader;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.report.data.group.NumberGroup;

import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BICreateNumberGroupedMapAction implements SocketAction {
    public static final byte CMD = 0x11;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] args) {

        BITableKey key = (BITableKey) args[0];
        BITableIndex index = null;
        // When args[1] is true the generating-table loader is used, and when false the
        // reading-table loader. A null here throws on unboxing before any reply is written.
        if ((Boolean) args[1]) {
            index = ClusterCubeGeneratingTableIndexLoader.getInstance().getTableIndex(key);
        } else {
            index = ClusterCubeReadingTableIndexLoader.getInstance().getTableIndex(key);
        }

        int column = (Integer) args[2];
        int totalRowCount = (Integer) args[3];
        BITableRelation[] relations = (BITableRelation[]) args[4];
        NumberGroup.GroupInfo[] infos = (NumberGroup.GroupInfo[]) args[5];

        // The arguments are not passed in the order they arrive. createGroupedMap receives
        // relations, column, infos, then totalRowCount.
        BIClusterUtils.writeObject(index.createGroupedMap(relations, column, infos, totalRowCount), oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
