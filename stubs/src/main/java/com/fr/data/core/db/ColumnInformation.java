package com.fr.data.core.db;

/**
 * Stands in for the reporting platform: name, java.sql.Types code and size of one query column.
 */
public class ColumnInformation {

    private String columnName;
    private int columnType;
    private int columnSize;

    public ColumnInformation(String columnName, int columnType, int columnSize) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnSize = columnSize;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    public int getColumnSize() {
        return columnSize;
    }
}
