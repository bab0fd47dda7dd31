/*
 * Handles command 30 by building in-use link indexes for a set of column relations on a background
 * thread. One ClusterLinkedInUseIndexLoader is made per relation, all sharing the same force flag,
 * and the whole list is handed to CubeUtils.invokeCubeThreads. The reply is written at once via
 * writeNull. Completion or failure reaches the master as messages tagged with this node's IP,
 * followed by SLAVE_FINISHED.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.BIClusterStatusManager;
import com.fr.bi.cluster.engine.index.loader.ClusterLinkedInUseIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnFieldKey;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 生成使用中关联关系
 */
public class BISlaveGenerateInUseLinkAction implements SocketAction{
    public static final byte CMD = 30;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(final ObjectOutputStream oos, Serializable[] data) {
        // The cast is unchecked. An element that is not a ColumnFieldKey fails only later, in the
        // loop on the worker thread.
        final Set<ColumnFieldKey> set = (Set<ColumnFieldKey>)data[0];
        final boolean forceGenerate = (Boolean)data[1];
        new Thread(){
            @Override
            public void run() {

                // There is exactly one loader per set element, so an empty set gives an empty
                // list.
                List callableList = new ArrayList();

                for (ColumnFieldKey relation : set) {
                    callableList.add(new ClusterLinkedInUseIndexLoader(relation, forceGenerate));
                }

                try {
                    CubeUtils.invokeCubeThreads(callableList);
                    BIClusterUtils.tellMasterMsg(BIClusterManager.getInstance().getCurrentIP()+"使用中关联生成完成");
                } catch (InterruptedException e) {
                    BIClusterUtils.tellMasterMsg(BIClusterManager.getInstance().getCurrentIP()+"使用中关联生成失败");
                    e.printStackTrace();
                } finally {
                    // Runs on every path, so SLAVE_FINISHED is sent even when a runtime exception
                    // escapes.
                    BIClusterUtils.tellMasterSlaveStatusChange(BIClusterManager.getInstance().getCurrentIP(), BIClusterStatusManager.SLAVE_FINISHED);
                }
            }
        }.start();
        BIClusterUtils.writeNull(oos);
    }
}
