package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.BITableDefine;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

import java.io.File;

/**
 * 读取Cube的入口：表索引、字段的分组、Cube状态(2为可用)。
 */
public class CubeIndexLoader {

    private static CubeIndexLoader loader;

    private static class HOLDER {
        private static CubeIndexLoader instance = new CubeIndexLoader();
    }

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                CubeIndexLoader.envChanged();
            }
        });
    }

    /**
     * 已有生成好的Cube时为可用
     */
    private volatile byte status = new File(CubeUtils.createBasePath()).exists() ? (byte) 2 : (byte) 0;

    public static CubeIndexLoader getInstance() {
        if (loader == null) {
            loader = HOLDER.instance;
        }
        return loader;
    }

    private static void envChanged() {
        if (loader != null) {
            loader.releaseAll();
        }
        loader = null;
        HOLDER.instance = new CubeIndexLoader();
    }

    private CubeTILoader getLoader() {
        // 集群模式下表可能在从机上
        if (BIClusterManager.getInstance().useCluster()) {
            return ClusterCubeReadingTableIndexLoader.getInstance();
        }
        return CubeReadingTableIndexLoader.getInstance();
    }

    public BITableIndex getTableIndex(BITableDefine define) {
        return getLoader().getTableIndex(define);
    }

    public BITableIndex getTableIndex(String dbName, String schema, String tableName, String dbLink) {
        return getTableIndex(new BITableKey(dbName, schema, tableName, dbLink));
    }

    /**
     * 字段在目标表行上的分组：字符串和数字为CubeIndexGetter，日期为DateMapGenerator；表没有Cube时为null
     */
    public Object getGroup(ColumnKey key, BITableKey target) {
        BITableIndex index = getTableIndex(key);
        return index == null ? null : index.loadGroup(key.getRelationList(target), key.getColumnIndex());
    }

    // loadGroup(BISumaryTarget[], BIDimension[], BIDimension[], BISumaryTarget[], int, boolean, Object, String):
    // the grouped summary tree; written by the calculation part.

    /**
     * 字段在其表Cube中的列；表还没有Cube时列号为-1
     */
    public ColumnKey createColumnKey(BIDataColumn column) {
        BITableIndex index = getTableIndex(column);
        return createColumnKey(column, index == null ? -1 : ((BIAbstractTableIndex) index).getColumnIndex(column.getFieldName()));
    }

    private static ColumnKey createColumnKey(BIDataColumn column, int columnIndex) {
        return new ColumnKey(column, columnIndex) {
            private static final long serialVersionUID = 1L;
        };
    }

    public byte getTableStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void releaseAll() {
        getLoader().releaseAll();
        CubeGeneratingTableIndexLoader.getInstance().releaseAll();
    }
}
