package com.fr.data.core.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Stands in for the reporting platform: quiet closing of JDBC objects, and the columns a query
 * gives.
 */
public class DBUtils {

    public static void closeConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (Exception e) {
            // already closed or broken: nothing left to release
        }
    }

    public static void closeStatement(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (Exception e) {
            // nothing left to release
        }
    }

    public static void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
            // nothing left to release
        }
    }

    /**
     * Runs the query for no rows and reads its column names, types and sizes.
     */
    public static ColumnInformation[] checkInColumnInformation(Connection conn, String sql) throws Exception {
        PreparedStatement stmt = conn.prepareStatement(sql);
        ResultSet rs = null;
        try {
            stmt.setMaxRows(1);
            rs = stmt.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            ColumnInformation[] infos = new ColumnInformation[meta.getColumnCount()];
            for (int i = 0; i < infos.length; i++) {
                infos[i] = new ColumnInformation(meta.getColumnLabel(i + 1), meta.getColumnType(i + 1), meta.getPrecision(i + 1));
            }
            return infos;
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
        }
    }
}
