/*
 * Tracks, on the master, which slave holds each table and the last status each slave reported, and
 * lets a thread block until a given slave reaches a given status. On a non-master node, getTableIP
 * asks the master over the socket instead of using the local map. envChanged drops the singleton,
 * and with it both maps.
 */
package com.fr.bi.cluster;

import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.store.BITableKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 集群状态: 主机记录每个表所在的从机和每个从机的状态; 从机上表所在的从机问主机
 */
public class BIClusterStatusManager {

    /**
     * 从机一步任务完成
     */
    public static final byte SLAVE_FINISHED = 6;

    private static BIClusterStatusManager manager = null;

    private Map<BITableKey, String> tableIPMap = new ConcurrentHashMap<BITableKey, String>();

    private Map<String, Byte> slaveStatusMap = new ConcurrentHashMap<String, Byte>();

    public static synchronized BIClusterStatusManager getInstance() {
        if (manager == null) {
            manager = new BIClusterStatusManager();
        }
        return manager;
    }

    public static synchronized void envChanged() {
        manager = null;
    }

    /**
     * @return 存放该表的从机地址, 没有则为null
     */
    public String getTableIP(BITableKey key) {
        if (!BIClusterManager.getInstance().isMaster()) {
            return BIClusterUtils.getTableIPFromMaster(key);
        }
        return tableIPMap.get(key);
    }

    public void registTableIP(BITableKey key, String ip) {
        tableIPMap.put(key, ip);
    }

    public synchronized void registSlaveStatus(String ip, byte status) {
        slaveStatusMap.put(ip, status);
        // notifyAll wakes every waitSlaveStatus caller, and each one rechecks its own slave's
        // status.
        notifyAll();
    }

    /**
     * 等到从机的状态为status
     */
    public synchronized void waitSlaveStatus(String ip, byte status) throws InterruptedException {
        // Loops because a wake-up may concern another slave. A slave with no recorded status
        // counts as not matching.
        while (!Byte.valueOf(status).equals(slaveStatusMap.get(ip))) {
            wait();
        }
    }
}
