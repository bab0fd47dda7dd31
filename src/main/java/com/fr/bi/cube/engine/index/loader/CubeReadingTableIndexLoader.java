/*
 * Caches one table index per table key for reading, behind a singleton that can be replaced.
 * getInstance hands out the holder's instance. An environment-change listener registered in the
 * static block calls releaseAll on the current loader and puts a new instance in the holder, so
 * the next getInstance call returns that new loader. getTableIndex builds a TableIndex on a cache
 * miss and stores it under the table's key.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.bi.data.BITableDefine;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

public class CubeReadingTableIndexLoader extends CubeAbstractLoader {
    private static CubeReadingTableIndexLoader loader;

    private static class HOLDER {
        private static CubeReadingTableIndexLoader instance = new CubeReadingTableIndexLoader();
    }

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                CubeReadingTableIndexLoader.envChanged();
            }
        });
    }

    public static synchronized CubeReadingTableIndexLoader getInstance() {
        if (loader == null) {
            loader = HOLDER.instance;
        }
        return loader;
    }

    private static synchronized void envChanged() {
        if (loader != null) {
            loader.releaseAll();
        }
        loader = null;
        HOLDER.instance = new CubeReadingTableIndexLoader();
    }

    @Override
    public BITableIndex getTableIndex(BITableDefine bitable) {
        // If the TableIndex constructor throws, only a message is logged and null is returned;
        // nothing is cached, so the next call for the same table tries again.
        BITableIndex index = this.indexMap.get(bitable.createKey());
        try {
            if (index == null) {
                index = new TableIndex(bitable.getDbName(), bitable.getSchema(), bitable.getTableName(), bitable.getDBLink());
                this.indexMap.put(bitable.createKey(), index);
            }
        } catch (Exception e) {
            FRContext.getLogger().error("Cube存在问题，请查看日志检查数据连接等");
        }
        return index;
    }
}
