/*
 * Read side of one table's cube. Loaders cache and hand out these indexes, and callers such as
 * DirectTableConnection and CubeIndexLoader read row counts, column indexes and groups from them;
 * release frees what an index holds.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.group.NumberGroup;

import java.util.Map;

/**
 * 一张表的Cube：行、列值、分组和汇总。
 */
public interface BITableIndex {

    int getRowCount();

    /**
     * 列值：字符串、Double或日期的毫秒数(Long)，空值为null
     */
    Object getRow(int columnIndex, int row);

    /**
     * Takes the row first and then an array of column indexes, the reverse of the single-value
     * getRow.
     */
    Object[] getRow(int row, int[] columns);

    boolean contains(String column);

    GroupValueIndex[] getIndices(BITableRelation[] relations, int columnIndex, Object[] values);

    GroupValueIndex[] getIndices(int columnIndex, Object[] values);

    double getSUMValue(GroupValueIndex index, int columnIndex);

    double getMAXValue(GroupValueIndex index, int columnIndex);

    double getMINValue(GroupValueIndex index, int columnIndex);

    /**
     * CubeAbstractLoader.releaseAll calls this on every cached index before dropping it.
     */
    void release();

    /**
     * 列的分组（值到目标表行的索引）：字符串和数字为CubeIndexGetter，日期为DateMapGenerator
     */
    Object loadGroup(BITableRelation[] relations, int columnIndex);

    /**
     * Builds one index for a number range given by info, over rows reached through relations.
     */
    GroupValueIndex createGroupedIndex(BITableRelation[] relations, int columnIndex, NumberGroup.GroupInfo info);

    Map<String, GroupValueIndex> createGroupedMap(BITableRelation[] relations, int columnIndex, NumberGroup.GroupInfo[] infos, int totalRowCount);

    int[] getGroupCount();

    long getTableVersion();

    boolean hasNoIndex();

    BIDataColumn[] getColumn();
}
