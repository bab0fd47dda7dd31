package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the reporting platform: how a database quotes names and pages rows, and the table
 * and column facts read from its JDBC metadata.
 */
public class Dialect {

    private String quote;

    public Dialect(String quote) {
        this.quote = quote == null || quote.trim().length() == 0 ? "" : quote.trim();
    }

    public String column2SQL(String column) {
        return quote + column + quote;
    }

    public String table2SQL(Table table) {
        String name = quote + table.getName() + quote;
        return StringUtils.isBlank(table.getSchema()) ? name : quote + table.getSchema() + quote + "." + name;
    }

    /**
     * The table's comment (REMARKS), or null.
     */
    public String getTableCommentName(Connection conn, String table, String schema, String dbLink) throws SQLException {
        ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), schema, table, null);
        try {
            return rs.next() ? rs.getString("REMARKS") : null;
        } finally {
            rs.close();
        }
    }

    /**
     * One map a column, in table order: column_name, column_comment, column_type (java.sql.Types),
     * column_key (part of the primary key) and column_size.
     */
    public List<Map<String, Object>> getTableFieldsInfor(Connection conn, String table, String schema, String dbLink) throws SQLException {
        DatabaseMetaData meta = conn.getMetaData();
        Set<String> keys = new HashSet<String>();
        ResultSet rs = meta.getPrimaryKeys(conn.getCatalog(), schema, table);
        try {
            while (rs.next()) {
                keys.add(rs.getString("COLUMN_NAME"));
            }
        } finally {
            rs.close();
        }
        List<Map<String, Object>> columns = new ArrayList<Map<String, Object>>();
        rs = meta.getColumns(conn.getCatalog(), schema, table, null);
        try {
            while (rs.next()) {
                Map<String, Object> column = new HashMap<String, Object>();
                String name = rs.getString("COLUMN_NAME");
                column.put("column_name", name);
                column.put("column_comment", rs.getString("REMARKS"));
                column.put("column_type", Integer.valueOf(rs.getInt("DATA_TYPE")));
                column.put("column_key", Boolean.valueOf(keys.contains(name)));
                column.put("column_size", Integer.valueOf(rs.getInt("COLUMN_SIZE")));
                columns.add(column);
            }
        } finally {
            rs.close();
        }
        return columns;
    }

    /**
     * The given columns of the query's rows after the first start rows.
     */
    public String createLimitSQL(String query, String[] columnNames, long start) {
        return "SELECT " + columnList(columnNames) + " FROM (" + query + ") T OFFSET " + start + " ROWS";
    }

    public Statement createLimitUseStatement(Connection conn) throws SQLException {
        return conn.createStatement();
    }

    /**
     * The given columns of the table's rows after the first start rows.
     */
    public ResultSet createLimitResultSet(com.fr.data.impl.Connection database, Connection conn, Statement stmt, String[] columnNames,
                                          String schema, String table, String dbLink, long start) throws SQLException {
        String from = table2SQL(new Table(schema, table)) + OracleDialect.getDBLinkValue(dbLink);
        PreparedStatement ps = conn.prepareStatement("SELECT " + columnList(columnNames) + " FROM " + from + " OFFSET ? ROWS");
        ps.setLong(1, start);
        return ps.executeQuery();
    }

    private String columnList(String[] columnNames) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columnNames.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(column2SQL(columnNames[i]));
        }
        return sb.toString();
    }
}
