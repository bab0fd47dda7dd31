/*
 * Runs cube generation across the cluster from the master. It picks the slaves that answer a test
 * command and assigns tables to them. It then runs each phase on all slaves in parallel, one
 * thread per slave, waiting after each command until SLAVE_FINISHED is registered for that slave.
 * The phases run in a fixed order: clear slave temp folders, build tables, build basic links,
 * build in-use relations, then rename, release indexes and mark slaves READY. On a non-master
 * node, scheduling and generate do nothing.
 */
package com.fr.bi.cluster;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeGeneratingTableIndexLoader;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.log.BILogManager;
import com.fr.general.ComparatorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 集群的Cube管理: 主机把每个表交给一个从机生成, 每一步等从机的完成状态,
 * 再让从机生成基础关联和使用中关联, 替换临时文件夹, 释放索引并设置状态. 从机只按主机的命令生成.
 */
public class ClusterCubeManager extends CubeManager {

    private static final byte RUNNING = 1;

    private static final byte READY = 2;

    /**
     * Serializes generate runs: a second call blocks here until the running one leaves the block.
     */
    private final Object generateLock = new Object();

    public static synchronized ClusterCubeManager getInstance() {
        // Replaces whatever manager sits in the inherited biCubeManager field unless it is already
        // a cluster manager.
        if (!(biCubeManager instanceof ClusterCubeManager)) {
            biCubeManager = new ClusterCubeManager();
        }
        return (ClusterCubeManager) biCubeManager;
    }

    private ClusterCubeManager() {
        BIBusiPackManager manager = BIBusiPackManager.getInstance();
        // Goes through the overriding setCubeGenerationHour, so only the master schedules
        // generation.
        setCubeGenerationHour(manager.getUpdateHour(), manager.getUpdateFrequency());
    }

    private static boolean isMaster() {
        return BIClusterManager.getInstance().isMaster();
    }

    private static BIClusterStatusManager getStatusManager() {
        return BIClusterStatusManager.getInstance();
    }

    /**
     * 定时生成只在主机上
     */
    public synchronized void setCubeGenerationHour(int hour, int frequency) {
        if (isMaster()) {
            super.setCubeGenerationHour(hour, frequency);
        }
    }

    /**
     * @return 回复了测试命令的从机
     */
    private static String[] getAvailableSlaves() {
        List<String> list = new ArrayList<String>();
        for (String ip : BIClusterManager.getInstance().getSlaves()) {
            if (BIClusterUtils.testSlave(ip)) {
                list.add(ip);
            } else {
                FRContext.getLogger().error("从机" + ip + "没有回复");
            }
        }
        return list.toArray(new String[list.size()]);
    }

    private static Map<String, Set> createSlaveMap(String[] slaves) {
        Map<String, Set> map = new HashMap<String, Set>();
        for (String ip : slaves) {
            map.put(ip, new HashSet());
        }
        return map;
    }

    private interface SlaveJob {
        /**
         * 发出一个从机命令, 之后等该从机的完成状态
         */
        void send(String ip, Object work);
    }

    /**
     * 每个从机在自己的线程里依次做work中的每一项(each为false时整个work做一次), 全部完成后返回
     */
    private static void runOnSlaves(Map<String, Set> work, final boolean each, final SlaveJob job) {
        List<Thread> threads = new ArrayList<Thread>();
        for (final Map.Entry<String, Set> entry : work.entrySet()) {
            Thread t = new Thread() {
                public void run() {
                    String ip = entry.getKey();
                    try {
                        // With each false, the whole set is wrapped as one item, so the job
                        // receives the entire set in a single command.
                        for (Object item : each ? entry.getValue() : Collections.singleton(entry.getValue())) {
                            // RUNNING is registered before sending because the map keeps the last
                            // value. A SLAVE_FINISHED left over from the previous command would
                            // otherwise end the wait at once.
                            getStatusManager().registSlaveStatus(ip, RUNNING);
                            job.send(ip, item);
                            getStatusManager().waitSlaveStatus(ip, BIClusterStatusManager.SLAVE_FINISHED);
                        }
                    } catch (Exception e) {
                        // A failure stops the remaining items for that slave only; the other slave
                        // threads carry on.
                        FRContext.getLogger().error(ip + ":" + e.getMessage(), e);
                    }
                }
            };
            threads.add(t);
            t.start();
        }
        for (Thread t : threads) {
            try {
                t.join();
            } catch (InterruptedException e) {
                // If the calling thread is interrupted, the method returns without joining the
                // remaining threads.
                return;
            }
        }
    }

    /**
     * target为空时全部表平均分给可用的从机, 否则target仍由存放它的从机生成, 只生成经过它的关联
     */
    protected void generate(final BITableKey target, final boolean increase, final boolean reNew) {
        if (!isMaster()) {
            return;
        }
        if (isCubeGenerating()) {
            // Set before blocking on generateLock and cleared once the lock is held.
            waitingThread = true;
        }
        synchronized (generateLock) {
            waitingThread = false;
            setStatue(RUNNING);
            BILogManager log = BILogManager.getInstance();
            log.logStart();
            try {
                String[] slaves = getAvailableSlaves();
                if (slaves.length == 0) {
                    // With no answering slave nothing is generated. The finally block still ends
                    // the log and resets the status, but reCalculateNodes below is skipped.
                    return;
                }
                Set<BITableKey> all = new HashSet<BITableKey>(getAllTables());
                if (target != null) {
                    all.add(target);
                }
                Map<String, Set> held = createSlaveMap(slaves);
                Map<String, Set> build = createSlaveMap(slaves);
                int i = 0;
                for (BITableKey key : all) {
                    String ip = getStatusManager().getTableIP(key);
                    // With no target, every table is dealt round-robin over the answering slaves,
                    // ignoring where it was stored: t1, t2 and t3 over slaves A and B go to A, B
                    // and A. With a target, other tables keep their registered slave. The target
                    // also keeps its registered slave, unless that slave is not answering; then it
                    // gets slaves[0], because i is still 0.
                    if (target == null || (!held.containsKey(ip) && ComparatorUtils.equals(key, target))) {
                        ip = slaves[i++ % slaves.length];
                    }
                    // Tables whose slave is not answering are left out of every phase. held lists
                    // every table on a slave for the link phase; build lists only those to
                    // regenerate (all of them, or just the target).
                    if (held.containsKey(ip)) {
                        held.get(ip).add(key);
                        if (target == null || ComparatorUtils.equals(key, target)) {
                            build.get(ip).add(key);
                        }
                    }
                }
                for (String ip : slaves) {
                    BIClusterUtils.deleteSlaveTempFolder(ip);
                }
                // One version, in whole seconds since the epoch, is shared by all tables of this
                // run.
                final int version = (int) (System.currentTimeMillis() / 1000);
                runOnSlaves(build, true, new SlaveJob() {
                    public void send(String ip, Object key) {
                        BIClusterUtils.generateSlaveTable(ip, (BITableKey) key, version, increase);
                    }
                });
                log.logRelationStart();
                runOnSlaves(held, false, new SlaveJob() {
                    public void send(String ip, Object tables) {
                        BIClusterUtils.generateSlaveBasicLink(ip, (Set<BITableKey>) tables, reNew);
                    }
                });
                Map<String, Set> relations = createSlaveMap(slaves);
                // Each in-use relation goes to the slave holding the table of cfk.createKey().
                // With a target, only relations containing it are rebuilt, and relations on
                // non-answering slaves are skipped.
                for (ColumnFieldKey cfk : getRelationInUse()) {
                    String ip = getStatusManager().getTableIP(cfk.createKey());
                    if (relations.containsKey(ip) && (target == null || cfk.containsTable(target))) {
                        relations.get(ip).add(cfk);
                    }
                }
                runOnSlaves(relations, false, new SlaveJob() {
                    public void send(String ip, Object keys) {
                        BIClusterUtils.generateSlaveInUseLink(ip, (Set<ColumnFieldKey>) keys, reNew);
                    }
                });
                for (String ip : slaves) {
                    // deleteCurrent is true only for a full run without a target.
                    BIClusterUtils.renameSlaveToCurrentDirect(ip, target == null);
                    BIClusterUtils.releaseSlaveIndex(ip);
                    BIClusterUtils.changeSlaveStatus(ip, READY);
                }
                // Local loaders are released only after every slave has renamed and released its
                // own indexes.
                releaseAllIndexs();
                CubeIndexLoader.getInstance().setStatus(READY);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } finally {
                log.logEnd();
                setStatue((byte) 0);
            }
            reCalculateNodes();
        }
    }

    /**
     * 主机上同时删除每个从机的临时文件夹
     */
    public void deleteTempFolder() {
        super.deleteTempFolder();
        if (isMaster()) {
            // Only slaves that answer the test command are reached.
            for (String ip : getAvailableSlaves()) {
                BIClusterUtils.deleteSlaveTempFolder(ip);
            }
        }
    }

    /**
     * 表是否已生成: 存放该表的节点看本地的文件, 主机问存放该表的从机
     */
    public boolean checkVersion(boolean checkDate, String tablePath, String dbName, String schema, String tableName, String dbLink) {
        BITableKey key = new BITableKey(dbName, schema, tableName, dbLink);
        String current = BIClusterManager.getInstance().getCurrentIP();
        // On a slave the table is always checked locally. On the master it is checked locally only
        // when the master itself is registered as the holder; otherwise the holding slave is
        // asked, and a table with no registered holder counts as not generated.
        String ip = isMaster() ? getStatusManager().getTableIP(key) : current;
        if (ComparatorUtils.equals(ip, current)) {
            return super.checkVersion(checkDate, tablePath, dbName, schema, tableName, dbLink);
        }
        return ip != null && BIClusterUtils.isSlaveTableGenerated(ip, key);
    }

    @Override
    protected void releaseAllIndexs() {
        CubeIndexLoader.getInstance().releaseAll();
        ClusterCubeReadingTableIndexLoader.getInstance().releaseAll();
        ClusterCubeGeneratingTableIndexLoader.getInstance().releaseAll();
    }
}
