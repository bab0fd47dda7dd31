package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the reporting platform: a data set whose columns and rows are held in memory.
 */
public class EmbeddedTableData implements TableData {

    private static final long serialVersionUID = 1L;

    private List<String> columnNames = new ArrayList<String>();
    private List<List> rows = new ArrayList<List>();

    /**
     * This stub keeps only the column name and drops the type, while the platform's embedded data
     * set also records each column's class.
     */
    public void addColumn(String name, Class type) {
        columnNames.add(name);
    }

    public void addRow(List values) {
        rows.add(new ArrayList(values));
    }

    public DataModel createDataModel(Calculator calculator) {
        return new DataModel() {
            public int getColumnCount() {
                return columnNames.size();
            }

            public String getColumnName(int col) {
                return columnNames.get(col);
            }

            public int getRowCount() {
                return rows.size();
            }

            public boolean hasRow(int row) {
                return row >= 0 && row < rows.size();
            }

            public Object getValueAt(int row, int col) {
                List values = rows.get(row);
                return col < values.size() ? values.get(col) : null;
            }

            public void release() {
            }
        };
    }
}
