/*
 * Starts basic link generation on this slave for a set of table keys and answers the caller at
 * once. A background thread builds one ClusterLinkedBasicIndexLoader per key and runs them all
 * through CubeUtils.invokeCubeThreads. It then sends the master a message saying generation
 * finished or failed. Whatever the outcome, the thread finally reports this slave's status to the
 * master as SLAVE_FINISHED.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.BIClusterStatusManager;
import com.fr.bi.cluster.engine.index.loader.ClusterLinkedBasicIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BISlaveGenerateBasicLinkAction implements SocketAction {
    public static final byte CMD = 0x1c;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(final ObjectOutputStream oos, final Serializable[] args) {
        // The set is raw, so each element is cast to BITableKey inside the thread. An element of
        // another type throws there, not in this method.
        final Set tableSet = (Set) args[0];
        final boolean forceGenerate = (Boolean) args[1];
        new Thread() {
            @Override
            public void run() {
                List<ClusterLinkedBasicIndexLoader> list = new ArrayList<ClusterLinkedBasicIndexLoader>();
                Iterator iterator = tableSet.iterator();
                while (iterator.hasNext()) {
                    list.add(new ClusterLinkedBasicIndexLoader((BITableKey) iterator.next(), forceGenerate));
                }
                try {
                    CubeUtils.invokeCubeThreads(list);
                    BIClusterUtils.tellMasterMsg(BIClusterManager.getInstance().getCurrentIP() + "基础关联生成完成");

                } catch (InterruptedException e) {
                    BIClusterUtils.tellMasterMsg(BIClusterManager.getInstance().getCurrentIP() + "基础关联生成失败");
                    e.printStackTrace();
                } finally {
                    // The status change is sent in finally, so the master hears SLAVE_FINISHED
                    // after success, interruption or any other exception.
                    BIClusterUtils.tellMasterSlaveStatusChange(BIClusterManager.getInstance().getCurrentIP(), BIClusterStatusManager.SLAVE_FINISHED);
                }
            }
        }.start();
        // The string "true" is written before the thread finishes, so it only acknowledges that
        // the work has started. The outcome reaches the master later through the messages sent by
        // the thread.
        BIClusterUtils.writeObject("true", oos);
    }
}
