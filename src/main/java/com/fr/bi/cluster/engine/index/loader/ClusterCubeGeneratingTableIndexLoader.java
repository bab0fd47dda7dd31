/*
 * Keeps one index per table, cached under the table define's key, and picks the kind of index from
 * the address the master reports for that table. getInstance takes its loader from the holder. The
 * static block registers an environment-change listener that calls releaseAll on the current
 * loader and puts a new loader in the holder, so later callers get a new loader with its own
 * cache. A table on this node is read from its temporary cube path when that path's
 * version_cube.fcube file exists, and from the regular table path otherwise. A table on another
 * node is read through a ClusterTableIndex built in generating mode.
 */
package com.fr.bi.cluster.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeAbstractLoader;
import com.fr.bi.cube.engine.index.loader.TableClusterIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.data.BITableDefine;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

import java.io.File;

public class ClusterCubeGeneratingTableIndexLoader extends CubeAbstractLoader {

    private static class HOLDER {
        private static ClusterCubeGeneratingTableIndexLoader instance = new ClusterCubeGeneratingTableIndexLoader();
    }


    private static ClusterCubeGeneratingTableIndexLoader loader = null;

    /**
     * The field is null at first and again after envChanged, so the first call after a change
     * takes the new holder instance.
     */
    public static ClusterCubeGeneratingTableIndexLoader getInstance() {
        if (loader == null) {
            loader = HOLDER.instance;
        }
        return loader;
    }


    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                ClusterCubeGeneratingTableIndexLoader.envChanged();
            }
        });
    }

    private static void envChanged() {
        if (ClusterCubeGeneratingTableIndexLoader.loader != null) {
            ClusterCubeGeneratingTableIndexLoader.loader.releaseAll();
        }
        // The field is cleared and the holder replaced only after the release, so getInstance
        // never hands out the loader that was just released.
        loader = null;
        HOLDER.instance = new ClusterCubeGeneratingTableIndexLoader();
    }


    @Override
    public BITableIndex getTableIndex(BITableDefine tabledefine) {
        // A cached index is returned without asking the master, so a table keeps the node it was
        // first resolved to until the environment changes.
        BITableIndex index = indexMap.get(tabledefine.createKey());
        try {
            if (index != null) {
                return index;
            }
            // A null address means the master has no location for the table: null is returned and
            // nothing is cached.
            String ip = BIClusterUtils.getTableIPFromMaster(tabledefine.createKey());
            if (ip != null) {
                if (ComparatorUtils.equals(ip, BIClusterManager.getInstance().getCurrentIP())) {
                    String tPath = CubeUtils.createTableTempPath(tabledefine.getDbName(), tabledefine.getSchema(), tabledefine.getTableName(), tabledefine.getDBLink());
                    // While a cube is being generated, the temporary path is used only if its
                    // version file is already written; without it, the last finished cube at the
                    // table path is read.
                    if (!new File(tPath, "version_cube.fcube").exists()) {
                        tPath = CubeUtils.createTablePath(tabledefine.getDbName(), tabledefine.getSchema(), tabledefine.getTableName(), tabledefine.getDBLink());
                    }
                    index = new TableClusterIndex(tabledefine.getDbName(), tabledefine.getSchema(), tabledefine.getTableName(), tabledefine.getDBLink(), tPath);
                    indexMap.put(tabledefine.createKey(), index);
                    return index;
                }
                // The true flag builds the remote index in generating mode, unlike the reading
                // loader.
                index = new ClusterTableIndex(true, ip, tabledefine.getDbName(), tabledefine.getSchema(), tabledefine.getTableName(), tabledefine.getDBLink());
                indexMap.put(tabledefine.createKey(), index);
                return index;
            }
            return null;
        } catch (Exception e) {
            FRContext.getLogger().error("Cube存在问题，请查看日志检查数据连接等");
        }
        // This is reached only after an exception, so it returns null if the failure happened
        // before an index was assigned.
        return index;
    }
}
