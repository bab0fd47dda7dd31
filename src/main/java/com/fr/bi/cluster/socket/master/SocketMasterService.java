/*
 * Master-side socket service for operation 1: when the class loads it registers each listed action
 * in the shared command map, so that process can dispatch command bytes to them.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.cluster.socket.SocketAbstractService;
import com.fr.bi.cluster.socket.SocketAction;

public class SocketMasterService extends SocketAbstractService {

    public static final byte OP = 1;
    /**
     * The order here does not matter, because each action is keyed by its own getCMD value; two
     * actions with the same command byte would leave only the later one in the map.
     */
    private static SocketAction[] actionList = new SocketAction[]{
        new BIClusterGetConnectionAction(),
        new BIClusterGetFormulaRelationAction(),
        new BIClusterGetGroupRelationAction(),
        new BIClusterGetImportConnnection(),
        new BIClusterGetIsPrimayKeyFromMasterAction(),
        new BIClusterGetIsForeignKeyFromMasterAction(),
        new BIClusterGetTableDataAction(),
        new BIClusterGetTableSlaveAction(),
        new BIClusterGetUnionRelationAction(),
        new BIClusterReceiveSlaveMsgAction(),
        new BIClusterRegistTableAction(),
        new BIClusterSetSlaveStatusAction(),
        new BIClusterGetIsContainsTableAction()
    };

    static {
        for (int i = 0, len = actionList.length; i < len; i++) {
            actions.put(actionList[i].getCMD(), actionList[i]);
        }
    }

    @Override
    public byte actionOP() {
        return OP;
    }
}
