/*
 * The constructor resolves each relation in order and fills four parallel arrays: the primary
 * table index, its key column, the foreign key column's group and the foreign row count.
 * getConnectionIndex then passes a row index through CubeUtils.getConnectionIndex once per
 * relation, each result becoming the next step's input. So each relation's foreign table is taken
 * as the next relation's primary table.
 */
package com.fr.bi.cube.engine.index.base;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.BIAbstractTableIndex;
import com.fr.bi.cube.engine.index.loader.CubeTILoader;
import com.fr.bi.cube.engine.io.CubeUtils;

import java.util.List;

/**
 * 沿一串关联把主键表的行映射到外键表的行：主键值相同的外键表的行。
 */
public class DirectTableConnection {

    private BIAbstractTableIndex[] primaryTables;
    private int[] primaryColumns;
    private CubeCollectionGetter[] foreignGroups;
    private long[] foreignRows;

    /**
     * Entry i of every array belongs to relations.get(i); the list order is the order of the
     * mapping steps.
     */
    public DirectTableConnection(CubeTILoader loader, List<BITableRelation> relations) {
        int len = relations.size();
        primaryTables = new BIAbstractTableIndex[len];
        primaryColumns = new int[len];
        foreignGroups = new CubeCollectionGetter[len];
        foreignRows = new long[len];
        for (int i = 0; i < len; i++) {
            BITableRelation relation = relations.get(i);
            primaryTables[i] = (BIAbstractTableIndex) loader.getTableIndex(relation.getPrimaryKey().createKey());
            primaryColumns[i] = primaryTables[i].getColumnIndex(relation.getPrimaryKey().getFieldName());
            BIAbstractTableIndex foreign = (BIAbstractTableIndex) loader.getTableIndex(relation.getForeignKey().createKey());
            // The foreign key column's group is loaded with no relations and kept for its mapping
            // step.
            foreignGroups[i] = (CubeCollectionGetter) foreign.loadGroup(null, foreign.getColumnIndex(relation.getForeignKey().getFieldName()));
            foreignRows[i] = foreign.getRowCount();
        }
    }

    /**
     * 主键表行的索引映射成最后一张表行的索引，没有对应行时为null
     */
    public GroupValueIndex getConnectionIndex(GroupValueIndex gvi) {
        // The loop stops at the first null step result, so that null is returned; with no
        // relations gvi comes back unchanged.
        for (int i = 0; i < primaryTables.length && gvi != null; i++) {
            gvi = CubeUtils.getConnectionIndex(gvi, primaryTables[i], primaryColumns[i], foreignGroups[i], foreignRows[i]);
        }
        return gvi;
    }

    /**
     * Size of the index getConnectionIndex takes: the first primary table's row count, or 0 with
     * no relations.
     */
    public long getStartRowLength() {
        return primaryTables.length == 0 ? 0 : primaryTables[0].getRowCount();
    }

    /**
     * Row count of the last foreign table, read once at construction; 0 with no relations.
     */
    public long getFinalRowLength() {
        return foreignRows.length == 0 ? 0 : foreignRows[foreignRows.length - 1];
    }

    /**
     * 分组读取器属于各表的索引，由表索引释放
     */
    public void release() {
    }
}
