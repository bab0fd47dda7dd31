package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

/**
 * Stands in for the reporting platform: a server data set defined by an SQL query on a data
 * connection.
 */
public class DBTableData implements TableData {

    private static final long serialVersionUID = 1L;

    private Connection database;
    private String query;

    public DBTableData(Connection database, String query) {
        this.database = database;
        this.query = query;
    }

    public Connection getDatabase() {
        return database;
    }

    public String getQuery() {
        return query;
    }

    /**
     * All the rows, read at once; the database connection is closed again.
     */
    public DataModel createDataModel(Calculator calculator) throws TableDataException {
        LayerDBDataModel model = new LayerDBDataModel(database, query);
        model.getRowCount();
        model.release();
        return model;
    }
}
