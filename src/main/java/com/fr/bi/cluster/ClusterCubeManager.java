package com.fr.bi.cluster;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIIncrementalUpdateTable;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeGeneratingTableIndexLoader;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.general.ComparatorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 集群模式下的Cube管理: 主机把每个表分给一个从机生成, 等每一步从机的完成状态,
 * 再让从机生成基础关联和使用中关联, 替换临时文件夹, 释放索引并设置状态
 */
public class ClusterCubeManager extends CubeManager {

    private static final byte RUNNING = 1;

    private static final byte READY = 2;

    private ClusterCubeManager() {
    }

    public static ClusterCubeManager getInstance() {
        synchronized (CubeManager.class) {
            if (!(biCubeManager instanceof ClusterCubeManager)) {
                biCubeManager = new ClusterCubeManager();
            }
            return (ClusterCubeManager) biCubeManager;
        }
    }

    private static BIClusterStatusManager getStatusManager() {
        return BIClusterStatusManager.getInstance();
    }

    /**
     * @return 回复了测试命令的从机
     */
    private String[] getAvailableSlaves() {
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

    /**
     * 从机的一步开始: 之后等从机的完成状态
     */
    private static void startStep(String ip) {
        getStatusManager().registSlaveStatue(ip, RUNNING);
    }

    private static void waitStep(String ip) throws InterruptedException {
        getStatusManager().waitSlaveStatue(ip, BIClusterStatusManager.SLAVE_FINISHED);
    }

    private interface SlaveJob {
        void run(String ip, Set work) throws Exception;
    }

    /**
     * 每个从机在各自的线程里做自己的工作, 全部完成后返回
     */
    private static void runOnSlaves(Map<String, ? extends Set> work, final SlaveJob job) {
        List<Thread> threads = new ArrayList<Thread>();
        for (final Map.Entry<String, ? extends Set> entry : work.entrySet()) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        job.run(entry.getKey(), entry.getValue());
                    } catch (Exception e) {
                        FRContext.getLogger().error(entry.getKey() + ":" + e.getMessage());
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
                return;
            }
        }
    }

    private Map<String, Set<BITableKey>> createSlaveMap(String[] slaves) {
        Map<String, Set<BITableKey>> map = new HashMap<String, Set<BITableKey>>();
        for (String ip : slaves) {
            map.put(ip, new HashSet<BITableKey>());
        }
        return map;
    }

    /**
     * 生成表, 再生成关联, 替换临时文件夹, 释放索引并设置状态
     *
     * @param tables        每个从机要生成的表
     * @param linkTables    每个从机要生成基础关联的表
     * @param targetTable   只生成与该表有关的使用中关联, null为全部
     * @param increase      是否增量
     * @param force         是否强制生成关联
     * @param deleteCurrent 替换时是否删除当前的文件夹
     */
    private void generate(Map<String, Set<BITableKey>> tables, Map<String, Set<BITableKey>> linkTables, BITableKey targetTable,
                          final boolean increase, final boolean force, boolean deleteCurrent) {
        setStatue(RUNNING);
        try {
            final int version = (int) (System.currentTimeMillis() / 1000);
            runOnSlaves(tables, new SlaveJob() {
                @Override
                public void run(String ip, Set work) throws Exception {
                    for (Object key : work) {
                        startStep(ip);
                        BIClusterUtils.generateSlaveTable(ip, (BITableKey) key, version, increase);
                        waitStep(ip);
                    }
                }
            });
            runOnSlaves(linkTables, new SlaveJob() {
                @Override
                public void run(String ip, Set work) throws Exception {
                    startStep(ip);
                    BIClusterUtils.generateSlaveBasicLink(ip, work, force);
                    waitStep(ip);
                }
            });
            Map<String, Set<ColumnFieldKey>> relations = new HashMap<String, Set<ColumnFieldKey>>();
            for (String ip : linkTables.keySet()) {
                relations.put(ip, new HashSet<ColumnFieldKey>());
            }
            for (ColumnFieldKey key : getRelationInUse()) {
                String ip = getStatusManager().getTableIP(key.createKey());
                if (relations.containsKey(ip) && (targetTable == null || key.containsTable(targetTable))) {
                    relations.get(ip).add(key);
                }
            }
            runOnSlaves(relations, new SlaveJob() {
                @Override
                public void run(String ip, Set work) throws Exception {
                    startStep(ip);
                    BIClusterUtils.generateSlaveInUseLink(ip, work, force);
                    waitStep(ip);
                }
            });
            for (String ip : linkTables.keySet()) {
                BIClusterUtils.renameSlaveToCurrentDirect(ip, deleteCurrent);
                BIClusterUtils.releaseSlaveIndex(ip);
                BIClusterUtils.changeSlaveStatus(ip, READY);
            }
            releaseAllIndexs();
            CubeIndexLoader.getInstance().setStatus(READY);
        } finally {
            setStatue((byte) 0);
        }
        reCalculateNodes();
    }

    /**
     * 每个从机所存放的表
     */
    private Map<String, Set<BITableKey>> createHeldTableMap(String[] slaves) {
        Map<String, Set<BITableKey>> map = createSlaveMap(slaves);
        for (BITableKey key : getAllTables()) {
            String ip = getStatusManager().getTableIP(key);
            if (map.containsKey(ip)) {
                map.get(ip).add(key);
            }
        }
        return map;
    }

    @Override
    public void generateCubes() {
        generateCubes(false, false);
    }

    @Override
    public synchronized void generateCubes(boolean set, boolean reNew) {
        String[] slaves = getAvailableSlaves();
        if (slaves.length == 0) {
            return;
        }
        Map<String, Set<BITableKey>> tables = createSlaveMap(slaves);
        int i = 0;
        for (BITableKey key : getAllTables()) {
            tables.get(slaves[i++ % slaves.length]).add(key);
        }
        generate(tables, tables, null, false, reNew, true);
    }

    /**
     * 一个表重新生成, 仍由存放它的从机生成
     */
    private void generateOneTable(BITableKey key, boolean increase) {
        String[] slaves = getAvailableSlaves();
        if (slaves.length == 0) {
            return;
        }
        Map<String, Set<BITableKey>> held = createHeldTableMap(slaves);
        String ip = getStatusManager().getTableIP(key);
        if (!held.containsKey(ip)) {
            ip = slaves[0];
        }
        Map<String, Set<BITableKey>> tables = createSlaveMap(new String[]{ip});
        tables.get(ip).add(key);
        held.get(ip).add(key);
        generate(tables, held, key, increase, true, false);
    }

    @Override
    public synchronized void generateOneTable(String connectionEncode, String tableSchema, String tableName, String dbLink) {
        generateOneTable(new BITableKey(connectionEncode, tableSchema, tableName, dbLink), false);
    }

    @Override
    public synchronized void generateCube(BIIncrementalUpdateTable st) {
        generateOneTable(st.createKey(), true);
    }

    @Override
    public void setCubeGenerationHour(int hour, int minute) {
    }

    @Override
    public void deleteTempFolder() {
        CubeUtils.deleteFolder(new File(CubeUtils.createBasePath() + "_temp"));
        if (BIClusterManager.getInstance().isMaster()) {
            for (String ip : getAvailableSlaves()) {
                BIClusterUtils.deleteSlaveTempFolder(ip);
            }
        }
    }

    /**
     * 表是否已经生成: 主机问存放该表的从机, 存放该表的节点看本地的文件
     */
    @Override
    public boolean checkVersion(boolean checkDate, String tablePath, String dbName, String schema, String tableName, String dbLink) {
        BIClusterManager cm = BIClusterManager.getInstance();
        BITableKey key = new BITableKey(dbName, schema, tableName, dbLink);
        String ip = cm.isMaster() ? getStatusManager().getTableIP(key) : cm.getCurrentProject();
        if (ip == null) {
            return false;
        }
        if (ComparatorUtils.equals(ip, cm.getCurrentProject())) {
            return new File(tablePath, "version_cube.fcube").exists();
        }
        return BIClusterUtils.isSlaveTableGenerated(ip, key);
    }

    @Override
    protected void releaseAllIndexs() {
        CubeIndexLoader.getInstance().releaseAll();
        ClusterCubeReadingTableIndexLoader.getInstance().releaseAll();
        ClusterCubeGeneratingTableIndexLoader.getInstance().releaseAll();
    }
}
