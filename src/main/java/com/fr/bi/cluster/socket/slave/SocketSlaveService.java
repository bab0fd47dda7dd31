/*
 * Collects every slave-side command handler under operation code 1. When the class loads, a static
 * block creates one instance of each action and puts it into the inherited actions table, keyed by
 * the byte from its getCMD. An incoming command byte then finds its handler there. Each listed
 * action therefore needs a CMD distinct from the others; the ones shown in this package use 29 to
 * 34.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.socket.SocketAbstractService;
import com.fr.bi.cluster.socket.SocketAction;

/**
 * Slave的Service，存放所有针对Slave操作的action
 */
public class SocketSlaveService extends SocketAbstractService{

    /**
     * The operation code that actionOP returns, which marks requests meant for this service.
     */
    public static  final byte OP = 1;

    /**
     * This array is filled once during class initialization and is read only by the registration
     * loop below.
     */
    private static SocketAction [] slaveActions;

    static {
        slaveActions = new SocketAction[] {
                new BIChangeSlaveStatusAction(),
                new BIClusterDeleteSlaveTempFolderAction(),
                new BIClusterReleaseAllIndexAction(),
                new BIClusterTestSlaveAction(),
                new BICreateNumberGroupedMapAction(),
                new BIGetFileFromSlaveAction(),
                new BIGetGroupCountFromSlaveAction(),
                new BIGetIndicesFromSlaveAction(),
                new BIGetRowsCountFromSlaveAction(),
                new BIGetRowsFromSlaveAction(),
                new BIGetTableVersionFromSlaveAction(),
                new BIGetValueFromSlaveAction(),
                new BILoadGroupFromSalveAction(),
                new BILoadGroupGviFromSalveAction(),
                new BILoadGroupKeyFromSalveAction(),
                new BILoadGroupSizeFromSalveAction(),
                new BISlaveGenerateBasicLinkAction(),
                new BISlaveGenerateBasicTableAction(),
                new BISlaveGenerateInUseLinkAction(),
                new BISlaveGetTableDataColumnsDuringGCAction(),
                new BISlaveGetTableDataHasNoIndexDuringGCAction(),
                new BISlaveGetTableGeneratedAction(),
                new BISlaveRenameToCurrentDirectAction()
        };

        // Registers each action under its own command byte, so the order in the array only matters
        // if two actions share a byte.
        for (int i = 0, len = slaveActions.length; i < len; i ++) {
            actions.put(slaveActions[i].getCMD(), slaveActions[i]);
        }
    }

    @Override
    public byte actionOP() {
        return OP;
    }
}
