package com.fr.data.core.db.dialect;

import java.sql.Connection;

/**
 * Stands in for the reporting platform: picks the dialect of an open connection's database.
 */
public class DialectFactory {

    public static Dialect getDefaultDialect() {
        return new Dialect("\"");
    }

    public static Dialect generateDialect(Connection conn) {
        try {
            if (conn.getMetaData().getDatabaseProductName().toLowerCase().contains("oracle")) {
                return new OracleDialect();
            }
            return new Dialect(conn.getMetaData().getIdentifierQuoteString());
        } catch (Exception e) {
            return getDefaultDialect();
        }
    }
}
