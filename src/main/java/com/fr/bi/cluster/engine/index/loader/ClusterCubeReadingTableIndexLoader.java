/*
 * Resolves and caches one index per table for reading finished cubes, by the same rule as the
 * generating loader: it asks the master for the table's node and builds a local TableClusterIndex
 * when that node is this one, or otherwise a remote ClusterTableIndex. Unlike the generating
 * loader, the local index is built without a path, and the remote one uses the constructor that
 * sets generating mode off. The holder, the lazy getInstance and the environment-change reset work
 * the same way.
 */
package com.fr.bi.cluster.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeAbstractLoader;
import com.fr.bi.cube.engine.index.loader.TableClusterIndex;
import com.fr.bi.data.BITableDefine;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

public class ClusterCubeReadingTableIndexLoader extends CubeAbstractLoader {

    private static class HOLDER {
        private static ClusterCubeReadingTableIndexLoader instance = new ClusterCubeReadingTableIndexLoader();
    }


    private static ClusterCubeReadingTableIndexLoader loader = null;

    /**
     * Reads the holder again whenever the field has been cleared by envChanged.
     */
    public static ClusterCubeReadingTableIndexLoader getInstance() {
        if (loader == null) {
            loader = HOLDER.instance;
        }
        return loader;
    }

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                ClusterCubeReadingTableIndexLoader.envChanged();
            }
        });
    }

    private static void envChanged() {
        if (ClusterCubeReadingTableIndexLoader.loader != null) {
            ClusterCubeReadingTableIndexLoader.loader.releaseAll();
        }
        loader = null;
        // The new loader starts with an empty cache, so every table is resolved through the master
        // again.
        HOLDER.instance = new ClusterCubeReadingTableIndexLoader();
    }

    @Override
    public BITableIndex getTableIndex(BITableDefine tabledefine) {
        BITableIndex index = indexMap.get(tabledefine.createKey());
        try {
            if (index != null) {
                return index;
            }
            // If the master reports no address, null is returned and nothing is cached, so a later
            // call asks the master again.
            String ip = BIClusterUtils.getTableIPFromMaster(tabledefine.createKey());
            if (ip != null) {
                if (ComparatorUtils.equals(ip, BIClusterManager.getInstance().getCurrentIP())) {
                    // No path is given here, so this local index is built from the table's names
                    // alone.
                    index = new TableClusterIndex(tabledefine.getDbName(), tabledefine.getSchema(), tabledefine.getTableName(), tabledefine.getDBLink());
                    indexMap.put(tabledefine.createKey(), index);
                    return index;
                }
                // This constructor passes false for generating mode to ClusterTableIndex.
                index = new ClusterTableIndex(ip, tabledefine.getDbName(), tabledefine.getSchema(), tabledefine.getTableName(), tabledefine.getDBLink());
                indexMap.put(tabledefine.createKey(), index);
                return index;
            }
            return null;
        } catch (Exception e) {
            FRContext.getLogger().error("Cube存在问题，请查看日志检查数据连接等");
        }
        // This is reached only after a logged exception; it is null when the failure came before
        // an index was assigned.
        return index;

    }


}
