/*
 * Holds the state every table index shares and runs the subclass load steps in the fixed order set
 * by loadValues. The steps fill fields only through the protected setters. Until setColumn and
 * setGroupCount run, both arrays are empty, so getColumnIndex returns -1 and getGroupCount returns
 * an empty array.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.general.ComparatorUtils;

import java.io.Serializable;

/**
 * 表索引的公共部分：表、列、行数、各列分组数和版本。子类设好自己的字段后调用loadValus。
 */
public abstract class BIAbstractTableIndex implements BITableIndex, Serializable {
    private static final long serialVersionUID = 1L;

    private BITableKey tableKey;
    private BIDataColumn[] column = new BIDataColumn[0];
    private boolean hasNoIndex;
    private long rowCount;
    private int[] groupCount = new int[0];
    private long tableVersion;

    public BIAbstractTableIndex(String dbName, String schema, String tableName, String dbLink) {
        this.tableKey = new BITableKey(dbName, schema, tableName, dbLink);
    }

    /**
     * Subclasses cannot reorder the steps: loadMain always runs first and loadVersion_table last.
     */
    protected void loadValues() {
        loadMain();
        loadCount();
        loadGroupCount();
        loadVersion_table();
    }

    protected abstract void loadMain();

    protected abstract void loadCount();

    protected abstract void loadGroupCount();

    protected abstract void loadVersion_table();

    public BITableKey getTableKey() {
        return tableKey;
    }

    /**
     * Linear search by field name with ComparatorUtils.equals; the first matching column wins, and
     * contains relies on -1 meaning no match.
     */
    public int getColumnIndex(String field) {
        for (int i = 0; i < column.length; i++) {
            if (ComparatorUtils.equals(column[i].getFieldName(), field)) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(String field) {
        return getColumnIndex(field) > -1;
    }

    protected void setColumn(BIDataColumn[] column) {
        this.column = column;
    }

    protected void setHasNoIndex(boolean hasNoIndex) {
        this.hasNoIndex = hasNoIndex;
    }

    protected void setRowCount(long rowCount) {
        this.rowCount = rowCount;
    }

    protected void setGroupCount(int[] groupCount) {
        this.groupCount = groupCount;
    }

    protected void setTableVersion(long tableVersion) {
        this.tableVersion = tableVersion;
    }

    public BIDataColumn[] getColumn() {
        return column;
    }

    public boolean hasNoIndex() {
        return hasNoIndex;
    }

    /**
     * rowCount is stored as a long but returned through an int cast.
     */
    public int getRowCount() {
        return (int) rowCount;
    }

    public int[] getGroupCount() {
        return groupCount;
    }

    public long getTableVersion() {
        return tableVersion;
    }
}
