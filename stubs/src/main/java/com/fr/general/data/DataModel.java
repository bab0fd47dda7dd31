package com.fr.general.data;

/**
 * Stands in for the reporting platform: the rows and columns a data set gives (indices from 0).
 */
public interface DataModel {

    int getColumnCount() throws TableDataException;

    String getColumnName(int col) throws TableDataException;

    int getRowCount() throws TableDataException;

    boolean hasRow(int row) throws TableDataException;

    Object getValueAt(int row, int col) throws TableDataException;

    void release() throws Exception;
}
