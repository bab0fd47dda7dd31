/*
 * Remote table index used by both cluster loaders when the master places a table on another node.
 * The constructor stores the node address and mode, then loads row count, group count, version and
 * columns from that node through the protected load methods. Reads pass the address and the table
 * key to BIClusterUtils, and most also pass the generating flag.
 */
package com.fr.bi.cluster.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.engine.index.collection.ClusterNumberReadGroupMap;
import com.fr.bi.cluster.engine.index.collection.ClusterStringReadGroupMap;
import com.fr.bi.cluster.socket.slave.BIGetValueFromSlaveAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BIAbstractTableIndex;
import com.fr.bi.report.data.group.NumberGroup;

import java.util.Map;

/**
 * An index for a table whose cube lives on another node at slavePath. Every read is forwarded to
 * that slave. Failures are swallowed and turned into null, or 0 for numbers, so callers cannot
 * tell an error from an empty result; only the string and number group maps of loadGroup throw.
 */
public class ClusterTableIndex extends BIAbstractTableIndex {
    /**
     * The address the master returned for the table; it is passed to every BIClusterUtils call in
     * this class.
     */
    private String slavePath;
    /**
     * This flag goes to row, index, group and metadata calls, but not to the maximum, minimum and
     * sum calls.
     */
    private boolean isGenerating;
    private static final long serialVersionUID = -1434181766582980952L;

    public ClusterTableIndex(String slavePath, String dbName, String schema, String tableName, String dbLink) {
        this(false, slavePath, dbName, schema, tableName, dbLink);
    }

    public ClusterTableIndex(boolean isGenerating, String slavePath, String dbName, String schema, String tableName, String dbLink) {
        super(dbName, schema, tableName, dbLink);
        // Both fields must be set before loadValues, because every slave call in this class reads
        // them.
        this.isGenerating = isGenerating;
        this.slavePath = slavePath;
        loadValues();
    }

    @Override
    public Object[] getRow(int i, int[] columns) {
        try {
            return BIClusterUtils.getRowsFromSlave(isGenerating, slavePath, getTableKey(), i, columns);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Object getRow(int columnIndex, int i) {
        try {
            // The single column is wrapped in a one-element array and the first value is taken; a
            // null reply throws inside the try and gives null.
            return BIClusterUtils.getRowsFromSlave(isGenerating, slavePath, getTableKey(), i, new int[]{columnIndex})[0];
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean contains(String column) {
        // Any index of zero or more counts as present.
        return getColumnIndex(column) > -1;
    }

    @Override
    public GroupValueIndex[] getIndices(BITableRelation[] relations, int columnIndex, Object[] values) {
        try {
            return BIClusterUtils.getIndicesFromSlave(isGenerating,slavePath, getTableKey(), relations, columnIndex, values);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public GroupValueIndex[] getIndices(int columnIndex, Object[] values) {
        // An empty relation array asks for indices on this table alone.
        return getIndices(new BITableRelation[0], columnIndex, values);
    }

    // value type codes: 0 = sum, 1 = max, 2 = min
    @Override
    public double getMAXValue(GroupValueIndex index, int columnIndex) {
        try {
            // Failures give 0, which cannot be told apart from a real maximum of 0.
            return BIClusterUtils.getValueFromSlave(slavePath, getTableKey(), index, columnIndex, BIGetValueFromSlaveAction.MAX);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public double getMINValue(GroupValueIndex index, int columnIndex) {
        try {
            return BIClusterUtils.getValueFromSlave(slavePath, getTableKey(), index, columnIndex, BIGetValueFromSlaveAction.MIN);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void release() {
    }

    @Override
    public double getSUMValue(GroupValueIndex index, int columnIndex) {
        try {
            return BIClusterUtils.getValueFromSlave(slavePath, getTableKey(), index, columnIndex, BIGetValueFromSlaveAction.SUMARY);
        } catch (Exception e) {
            return 0;
        }
    }

    // column type 1 is string, 0 is number; other types are loaded from the slave
    @Override
    public Object loadGroup(BITableRelation[] relations, int columnIndex) {
        if (getColumn()[columnIndex].getType() == 1) {
            // The two group maps are given no slavePath, and they are built without a try, so an
            // error from them reaches the caller.
            return new ClusterStringReadGroupMap(isGenerating, getTableKey(), relations, columnIndex);
        } else if (getColumn()[columnIndex].getType() == 0) {
            return new ClusterNumberReadGroupMap(isGenerating, getTableKey(), relations, columnIndex);
        }
        try {
            return BIClusterUtils.loadGroupFromSlave(isGenerating,slavePath, getTableKey(), relations, columnIndex);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public GroupValueIndex createGroupedIndex(BITableRelation[] relations, int column, NumberGroup.GroupInfo info) {
        try {
            // One info is wrapped in an array with a total row count of 0, and the result is
            // looked up by the info's name; a null map throws inside the try and gives null.
            return this.createGroupedMap(relations, column, new NumberGroup.GroupInfo[]{info}, 0).get(info.getName());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Map<String, GroupValueIndex> createGroupedMap(BITableRelation[] relations, int column, NumberGroup.GroupInfo[] infos, int totalRowCount) {
        try {
            return BIClusterUtils.createGroupedMap(isGenerating,slavePath, getTableKey(), relations, column, infos, totalRowCount);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void loadGroupCount() {
        try {
            // On failure, setGroupCount is not called and the group count stays at its previous
            // value.
            setGroupCount(BIClusterUtils.getGroupCountFromSlave(isGenerating, slavePath, getTableKey()));
        } catch (Exception e) {
        }
    }

    @Override
    protected void loadCount() {
        // The row count falls back to 0 and is still set, so a failure reads as an empty table.
        Long rowCount = 0L;
        try {
            rowCount = BIClusterUtils.getRowCountFromSlave(isGenerating, slavePath, getTableKey());
        } catch (Exception e) {
        }
        setRowCount(rowCount);
    }

    @Override
    protected void loadVersion_table() {
        try {
            setTableVersion(BIClusterUtils.getTableVersionFromSlave(isGenerating, slavePath, getTableKey()));
        } catch (Exception e) {
            // A failure here is only logged at info level, and the version stays unset.
            FRContext.getLogger().info(e.getMessage());
        }
    }

    @Override
    protected void loadMain() {
        // These calls are not wrapped in a try, so failing to fetch the columns or the no-index
        // flag throws to the caller.
        setColumn(BIClusterUtils.getTableDataColumns(isGenerating, slavePath, getTableKey()));
        setHasNoIndex(BIClusterUtils.getHasNoIndex(isGenerating, slavePath, getTableKey()));

    }
}
