/*
 * Singleton loader used while a cube is being built. getTableIndex caches one TableIndex per table
 * key and builds it on a miss from the path chosen by the VERSION check. An environment change
 * releases the cached indexes and puts a fresh instance in HOLDER, so the next getInstance starts
 * with an empty cache.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.data.BITableDefine;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

import java.io.File;

/**
 * 生成Cube时读取表索引：临时目录里已生成完的表(有TableIndex.VERSION)从临时目录读，其余从当前Cube读。
 */
public class CubeGeneratingTableIndexLoader extends CubeAbstractLoader {

    private static class HOLDER {
        private static CubeGeneratingTableIndexLoader instance = new CubeGeneratingTableIndexLoader();
    }

    private static CubeGeneratingTableIndexLoader loader = null;

    /**
     * loader is filled lazily from HOLDER.instance and reset to null by envChanged, so the next
     * call picks up the replacement.
     */
    public static CubeGeneratingTableIndexLoader getInstance() {
        if (loader == null) {
            loader = HOLDER.instance;
        }
        return loader;
    }

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                CubeGeneratingTableIndexLoader.envChanged();
            }
        });
    }

    private static void envChanged() {
        if (loader != null) {
            loader.releaseAll();
        }
        loader = null;
        HOLDER.instance = new CubeGeneratingTableIndexLoader();
    }

    @Override
    public BITableIndex getTableIndex(BITableDefine define) {
        BITableIndex index = indexMap.get(define.createKey());
        if (index != null) {
            return index;
        }
        try {
            String path = CubeUtils.createTableTempPath(define.getDbName(), define.getSchema(), define.getTableName(), define.getDBLink());
            // Without the VERSION file the temp copy counts as unfinished, and the published cube
            // path is used.
            if (!new File(path, TableIndex.VERSION).exists()) {
                path = CubeUtils.createTablePath(define.getDbName(), define.getSchema(), define.getTableName(), define.getDBLink());
            }
            index = new TableIndex(define.getDbName(), define.getSchema(), define.getTableName(), define.getDBLink(), path);
            indexMap.put(define.createKey(), index);
        } catch (Exception e) {
            FRContext.getLogger().error("Cube存在问题，请查看日志检查数据连接等");
        }
        return index;
    }
}
