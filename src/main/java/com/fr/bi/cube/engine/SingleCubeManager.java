/*
 * Runs cube generation on one machine, one build at a time: generate holds generateLock for the
 * whole build, so a second caller blocks until the running build ends. A build releases loaded
 * indexes, clears the temp folder, loads the chosen tables as parallel tasks through
 * CubeUtils.invokeCubeThreads, builds relation indexes either for all tables or only around one
 * target, then renames the temp result into place. The status is set to 1 at the start and back to
 * 0 in the finally block. The instance is kept in the inherited biCubeManager field.
 */
package com.fr.bi.cube.engine;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.cube.engine.index.loader.CubeGeneratingTableIndexLoader;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.LinkedBasicIndexLoader;
import com.fr.bi.cube.engine.index.loader.LinkedInUseIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableDataIncreaseLoader;
import com.fr.bi.cube.engine.index.loader.TableDataLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.log.BILogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 单机的Cube管理：全部生成、单表生成、增量更新和定时生成。同一时间只有一次生成，后来的请求等待。
 */
public class SingleCubeManager extends CubeManager {

    /**
     * Monitor that serializes generate; it stays held through reCalculateNodes as well as the
     * build itself.
     */
    private final Object generateLock = new Object();

    /**
     * Replaces the shared biCubeManager with a new instance whenever it holds anything other than
     * a SingleCubeManager; synchronized so two first callers cannot both create one.
     */
    public static synchronized SingleCubeManager getInstance() {
        if (!(biCubeManager instanceof SingleCubeManager)) {
            biCubeManager = new SingleCubeManager();
        }
        return (SingleCubeManager) biCubeManager;
    }

    private SingleCubeManager() {
        BIBusiPackManager manager = BIBusiPackManager.getInstance();
        setCubeGenerationHour(manager.getUpdateHour(), manager.getUpdateFrequency());
    }

    /**
     * An increase loader is chosen only when an increase is asked for and the table's folder
     * already has a TableIndex.VERSION file; a table with no cube yet falls back to a full
     * TableDataLoader.
     */
    private TableDataLoader createLoader(BITableKey key, int version, boolean increase) {
        if (increase && new File(CubeUtils.createTablePath(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink()), TableIndex.VERSION).exists()) {
            return new TableDataIncreaseLoader(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink(), version);
        }
        return new TableDataLoader(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink(), version);
    }

    /**
     * target为空时生成全部表，否则只生成target和经过它的关联。生成在临时目录进行，完成后替换当前Cube。
     */
    protected void generate(BITableKey target, boolean increase, boolean reNew) {
        // When a build is already running, this marks that a caller is waiting; the flag is
        // cleared as soon as this caller gets the lock.
        if (isCubeGenerating()) {
            waitingThread = true;
        }
        synchronized (generateLock) {
            waitingThread = false;
            long start = System.currentTimeMillis();
            setStatue((byte) 1);
            BILogManager log = BILogManager.getInstance();
            log.logStart();
            try {
                // Indexes are released and the old temp folder deleted before loading, so the new
                // build starts from an empty temp area.
                releaseAllIndexs();
                deleteTempFolder();
                Set<BITableKey> tables = getAllTables();
                // With no target every table from getAllTables is loaded; with a target only that
                // table is.
                List<BITableKey> build = new ArrayList<BITableKey>(target == null ? tables : Collections.singleton(target));
                List<Callable<Object>> tasks = new ArrayList<Callable<Object>>();
                for (BITableKey key : build) {
                    // A table loads incrementally when the caller asks for it, or when reNew is
                    // false and the connection manager has an incremental setting for it; e.g.
                    // increase false, reNew true always gives a full load. The version is start
                    // narrowed to int.
                    tasks.add(createLoader(key, (int) start, increase || (!reNew && BIConnectionManager.getInstance().getIncrementalTable(key) != null)));
                }
                List<Future<Object>> results = CubeUtils.invokeCubeThreads(tasks);
                // The i-th future is paired with build.get(i), so this relies on futures coming
                // back in task order; a table whose load threw has its temp folder deleted and the
                // build goes on.
                for (int i = 0; i < results.size(); i++) {
                    try {
                        results.get(i).get();
                    } catch (Exception e) {
                        // 失败的表保留原来的Cube
                        BITableKey key = build.get(i);
                        CubeUtils.deleteFolder(new File(CubeUtils.createTableTempPath(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink())));
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
                CubeGeneratingTableIndexLoader.getInstance().releaseAll();
                log.logRelationStart();
                // A full build makes basic link indexes for every table, then in-use relation
                // indexes for each key from getRelationInUse, as two separate batches.
                if (target == null) {
                    tasks.clear();
                    for (BITableKey key : tables) {
                        tasks.add(new LinkedBasicIndexLoader(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink(), reNew));
                    }
                    CubeUtils.invokeCubeThreads(tasks);
                    tasks.clear();
                    for (ColumnFieldKey cfk : getRelationInUse()) {
                        tasks.add(new LinkedInUseIndexLoader(cfk, reNew));
                    }
                    CubeUtils.invokeCubeThreads(tasks);
                } else {
                    // For one target, CubeUtils gets all tables plus the target, and only links
                    // through the target are rebuilt; the finally block resets the set to empty.
                    Set<BITableKey> set = new HashSet<BITableKey>(tables);
                    set.add(target);
                    CubeUtils.setOneTableGenerateSet(set);
                    gengerateBasicOneTableLinkIndex(target);
                    generateOneTableLinkedIndex(getRelationInUse(), target);
                }
                // The loader status is set to 2 only when every step up to the rename finished
                // without throwing.
                releaseAllIndexs();
                renameToCurrentDirect();
                CubeIndexLoader.getInstance().setStatus((byte) 2);
            } catch (Exception e) {
                // Any failure is logged and not rethrown; the rename step is then skipped.
                FRContext.getLogger().error(e.getMessage(), e);
            } finally {
                CubeUtils.setOneTableGenerateSet(new HashSet<BITableKey>());
                log.logEnd();
                // Writing the log is caught on its own so that the status is still reset to 0 when
                // it fails.
                try {
                    FRContext.getCurrentEnv().writeResource(log);
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                setStatue((byte) 0);
            }
            // Runs on every path, a failed build included, while the lock is still held.
            reCalculateNodes();
        }
    }

    @Override
    protected void releaseAllIndexs() {
        CubeIndexLoader.getInstance().releaseAll();
    }
}
