/*
 * Stores the name of the user column and uses it to fetch one per-user value straight from the
 * source database. getFieldValue takes the database field behind a cube column and selects it from
 * that column's table, filtered by the user column, returning the first match. readXML and
 * writeXML persist only the user column name, as the user_field attribute.
 */
package com.fr.bi.aconfig;

import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.file.DatasourceManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Where the login users' own values (for row rights) are looked up: a column's table holds one
 * row per user, found by the user name in the field user_field.
 */
public class BILoginUserInfo implements XMLable {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "BILoginUserInfo";

    private String userFieldName;

    /**
     * The value of the column in the row of the user, or null.
     */
    public Object getFieldValue(String userName, ColumnKey column) {
        // The field name comes from the loaded cube index of the column's table, picked by the
        // column's position, so that index must be loadable before the query runs.
        String field = CubeIndexLoader.getInstance().getTableIndex(column).getColumn()[column.getColumnIndex()].getFieldName();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = DatasourceManager.getInstance().getConnection(column.getDbName()).createConnection();
            Dialect dialect = DialectFactory.generateDialect(conn);
            // Column and table names are quoted by the dialect of the live connection,
            // OracleDialect supplies the suffix for the column's dbLink, and the user name is
            // bound as the only parameter.
            stmt = conn.prepareStatement("SELECT " + dialect.column2SQL(field) + " FROM " + dialect.table2SQL(new Table(column.getSchema(), column.getTableName()))
                    + OracleDialect.getDBLinkValue(column.getDBLink()) + " WHERE " + dialect.column2SQL(userFieldName) + " = ?");
            stmt.setString(1, userName);
            rs = stmt.executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        } catch (Exception e) {
            // Any failure is rethrown unchecked. With no row for the user the result is null, and
            // in every case the finally block closes the result set, the statement and the
            // connection, in that order.
            throw new RuntimeException(e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(conn);
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        userFieldName = reader.getAttrAsString("user_field", null);
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("user_field", userFieldName).end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
