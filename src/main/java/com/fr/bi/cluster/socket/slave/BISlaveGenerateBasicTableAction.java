/*
 * Handles command 29 on a slave by building one table's cube on a background thread. It reads a
 * table key, a cube version and an increase flag from the data array, and uses the flag to pick an
 * incremental or a full cluster loader. The caller gets its reply from writeNull as soon as the
 * thread starts, not when the build ends. The master learns the outcome only from the thread's
 * messages. The table is registered under this node's IP only after a successful build, and
 * SLAVE_FINISHED is sent on both paths.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.BIClusterStatusManager;
import com.fr.bi.cluster.engine.index.loader.ClusterTableDataIncreaseLoader;
import com.fr.bi.cluster.engine.index.loader.ClusterTableDataLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.TableDataLoader;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 生成basictable命令
 */
public class BISlaveGenerateBasicTableAction implements SocketAction{
    public static final byte CMD = 29;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, final Serializable[] data) {
        // The data array must hold the table key at 0, an Integer version at 1 and a Boolean flag
        // at 2. A wrong type, a null flag or a short array throws here, before any thread starts.
        final BITableKey table = (BITableKey)data[0];
        int cubeVersion = (Integer) data[1];
        boolean increase = (Boolean) data[2];
        // Declared final so the anonymous thread below can capture it.
        final TableDataLoader loader;
        if(increase){
            loader = new ClusterTableDataIncreaseLoader(table.getDbName(),table.getSchema(),table.getTableName(),
                    table.getDBLink(),cubeVersion);
        }else{
            loader = new ClusterTableDataLoader(table.getDbName(), table.getSchema(), table.getTableName(),
                    table.getDBLink(), cubeVersion);
        }
        new Thread(){
            @Override
            public void run() {
                try {
                    loader.generateCube();
                    BIClusterUtils.tellMasterMsg(table.toString() + "生成完成");
                    // This is skipped when generateCube throws. If registTable itself throws, the
                    // catch still sends a failure message after the completion message.
                    BIClusterUtils.registTable(table, BIClusterManager.getInstance().getCurrentIP());
                } catch (Exception e) {
                    BIClusterUtils.tellMasterMsg(table.toString() + "生成失败");
                } finally {
                    // Sent from finally so the master sees this slave as finished whether the
                    // build worked or not.
                    BIClusterUtils.tellMasterSlaveStatusChange(BIClusterManager.getInstance().getCurrentIP(),
                            BIClusterStatusManager.SLAVE_FINISHED);
                }
            }
        }.start();
        // Runs right after start(), so the reply says nothing about the build's result.
        BIClusterUtils.writeNull(oos);
    }
}
