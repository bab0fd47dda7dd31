package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Stands in for the reporting platform: a statement on one table in a dialect; subclasses build
 * the JDBC statement.
 */
public abstract class AbstractDML {

    protected Table table;
    protected Dialect dialect;

    public AbstractDML(Table table, Dialect dialect) {
        this.table = table;
        this.dialect = dialect;
    }

    public Table getTable() {
        return table;
    }

    protected abstract PreparedStatement createPreparedStatementByValidatedParameters(Connection con) throws SQLException;
}
