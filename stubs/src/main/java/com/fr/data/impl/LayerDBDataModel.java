package com.fr.data.impl;

import com.fr.data.core.db.DBUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the reporting platform: the rows of one SQL query, read from the database as far
 * as they are asked for (row by row), until release() closes the query.
 */
public class LayerDBDataModel implements DataModel {

    private Connection database;
    private String query;
    private java.sql.Connection conn;
    private Statement stmt;
    private ResultSet rs;
    private String[] columnNames;
    private List<Object[]> rows = new ArrayList<Object[]>();
    private boolean allRead;

    public LayerDBDataModel(Connection database, String query) {
        this.database = database;
        this.query = query;
    }

    private void open() throws TableDataException {
        if (columnNames != null) {
            return;
        }
        try {
            conn = database.createConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            ResultSetMetaData meta = rs.getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = meta.getColumnLabel(i + 1);
            }
            columnNames = names;
        } catch (Exception e) {
            release();
            throw new TableDataException(e.getMessage(), e);
        }
    }

    /**
     * Reads on until the given row is held or the rows run out.
     */
    private void readTo(int row) throws TableDataException {
        open();
        try {
            while (!allRead && rows.size() <= row) {
                if (rs.next()) {
                    Object[] values = new Object[columnNames.length];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = rs.getObject(i + 1);
                    }
                    rows.add(values);
                } else {
                    allRead = true;
                }
            }
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        }
    }

    public int getColumnCount() throws TableDataException {
        open();
        return columnNames.length;
    }

    public String getColumnName(int col) throws TableDataException {
        open();
        return columnNames[col];
    }

    public int getRowCount() throws TableDataException {
        readTo(Integer.MAX_VALUE - 1);
        return rows.size();
    }

    public boolean hasRow(int row) throws TableDataException {
        readTo(row);
        return row >= 0 && row < rows.size();
    }

    public Object getValueAt(int row, int col) throws TableDataException {
        return hasRow(row) ? rows.get(row)[col] : null;
    }

    public void release() {
        DBUtils.closeResultSet(rs);
        DBUtils.closeStatement(stmt);
        DBUtils.closeConnection(conn);
        rs = null;
        stmt = null;
        conn = null;
        allRead = true;
    }
}
