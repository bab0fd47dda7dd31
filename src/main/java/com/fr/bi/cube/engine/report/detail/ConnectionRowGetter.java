package com.fr.bi.cube.engine.report.detail;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.TraversalAction;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;

import java.util.Arrays;

/**
 * Finds, for a row of the table at the end of a relation path, the row of the table at its start
 * that it is related to. Without a relation the row is its own.
 */
public class ConnectionRowGetter {
    private int[] startRows;

    public ConnectionRowGetter(DirectTableConnection connection) {
        long startLength = connection == null ? 0 : connection.getStartRowLength();
        if (startLength == 0) {
            return;
        }
        startRows = new int[(int) connection.getFinalRowLength()];
        Arrays.fill(startRows, -1);
        for (int row = 0; row < startLength; row++) {
            final int startRow = row;
            GroupValueIndex end = connection.getConnectionIndex(LargeGroupValueIndex.createLargeGroupValueIndex(startLength, new int[]{row}));
            if (end != null) {
                end.Traversal(new TraversalAction() {
                    public void actionPerformed(int[] rows) {
                        for (int r : rows) {
                            startRows[r] = startRow;
                        }
                    }
                });
            }
        }
    }

    /**
     * @return the related row, or -1 when there is none
     */
    public int getConnectedRow(int row) {
        if (startRows == null) {
            return row;
        }
        return row < startRows.length ? startRows[row] : -1;
    }
}
