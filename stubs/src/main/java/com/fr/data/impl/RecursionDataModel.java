package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the reporting platform: turns id / parent-id rows into one row per id holding its
 * path from the root, one column per tree level (root first; shorter paths end in nulls).
 */
public class RecursionDataModel implements DataModel {

    private List<List<Object>> paths = new ArrayList<List<Object>>();
    private int depth;

    public RecursionDataModel(DataModel source, int idColumn, int parentIdColumn) {
        try {
            Map<Object, Object> parents = new HashMap<Object, Object>();
            List<Object> ids = new ArrayList<Object>();
            for (int i = 0; source.hasRow(i); i++) {
                Object id = source.getValueAt(i, idColumn);
                ids.add(id);
                parents.put(id, source.getValueAt(i, parentIdColumn));
            }
            for (Object id : ids) {
                List<Object> path = new ArrayList<Object>();
                Set<Object> seen = new HashSet<Object>();
                Object node = id;
                while (node != null && seen.add(node)) {
                    path.add(0, node);
                    Object parent = parents.get(node);
                    node = parents.containsKey(parent) ? parent : null;
                }
                depth = Math.max(depth, path.size());
                paths.add(path);
            }
        } catch (TableDataException e) {
            throw new RuntimeException(e);
        }
    }

    public int getColumnCount() {
        return depth;
    }

    public String getColumnName(int col) {
        return String.valueOf(col);
    }

    public int getRowCount() {
        return paths.size();
    }

    public boolean hasRow(int row) {
        return row >= 0 && row < paths.size();
    }

    public Object getValueAt(int row, int col) {
        List<Object> path = paths.get(row);
        return col < path.size() ? path.get(col) : null;
    }

    public void release() {
    }
}
