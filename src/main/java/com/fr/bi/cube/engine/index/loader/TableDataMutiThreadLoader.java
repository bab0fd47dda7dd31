/*
 * Rebuilds a whole table's cube by running one single-column query per column, each on its own
 * task. The outer method opens a connection only to get the dialect, builds a shared FROM and
 * ORDER BY tail, and creates a date, double or string task per column according to its type. The
 * tasks run through CubeUtils.invokeCubeThreads. Each task opens its own connection, streams its
 * column into its own writer from row 0, saves and clears that writer. The outer method returns
 * the smallest row count any task reported, or -1 when the table has no columns.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.log.BILogManager;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.DateUtils;
import com.fr.stable.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Full reload in which each column is read by its own query on its own task. Row i of a column is
 * the i-th row that column's query returned; every query is ordered by all the table's columns, so
 * row i is the same record in each (rows tied on every column are equal anyway).
 */
public class TableDataMutiThreadLoader extends TableDataLoader {

    public TableDataMutiThreadLoader(String dbName, String schema, String tableName, String dbLink, int version) {
        super(dbName, schema, tableName, dbLink, version);
    }

    @Override
    protected long writeDBSimpleIndex(NIOWriter[] writer, long cubeStart) {
        DatasourceManager datasourceManager;
        datasourceManager = DatasourceManager.getInstance();
        final Connection connection = datasourceManager.getConnection(td.getDbName());
        java.sql.Connection conn = null;
        long count = -1;
        try {
            int len = this.databaseColumnLength;
            // This connection serves only to create the dialect; each column task opens its own.
            conn = connection.createConnection();
            Dialect dialect = DialectFactory.generateDialect(conn);
            Table table = new Table(td.getSchema(), td.getTableName());
            // Shared FROM clause; the database link suffix is appended after the table name, and
            // the same order follows.
            String leftQuery = " from " + dialect.table2SQL(table) + OracleDialect.getDBLinkValue(td.getDBLink());
            // For columns a and b, the tail gains " order by " followed by both dialect-quoted
            // names joined by a comma, so every column query sorts identically.
            for (int j = 0; j < len; j++) {
                leftQuery += (j == 0 ? " order by " : ",") + dialect.column2SQL(columns[j].getFieldName());
            }
            String sourceCharSet = connection.getOriginalCharsetName();
            String desCharSet = connection.getNewCharsetName();
            // Computed once and handed to every string task, so all string columns share the same
            // conversion decision.
            boolean needCharSetConvert = StringUtils.isNotBlank(sourceCharSet) && StringUtils.isNotBlank(desCharSet);
            List<Callable<Integer>> list = new ArrayList<Callable<Integer>>();
            for (int j = 0; j < len; j++) {
                BIDataColumn column = columns[j];
                int type = column.getType();
                LoadColumnData load;
                // Type 3 columns are read as timestamps, type 0 as doubles, and every other type
                // as strings.
                if (type == 3) {
                    load = new LoadDateColumnData(column.getFieldName(), leftQuery, dialect, connection, writer[j]);
                } else if ((type == 0)) {
                    load = new LoadDoubleColumnData(column.getFieldName(), leftQuery, dialect, connection, writer[j]);
                } else {
                    load = new LoadStringColumnData(column.getFieldName(), leftQuery, dialect, connection, writer[j], needCharSetConvert, sourceCharSet, desCharSet);
                }
                list.add(load);
            }
            // Future.get waits for each task and rethrows a task's failure as an
            // ExecutionException, which is wrapped unchecked below.
            for (Future<Integer> result : CubeUtils.invokeCubeThreads(list)) {
                int rowCount = result.get();

                // -1 marks "not set yet". The result is the smallest per-column count, so 1000,
                // 1000 and 998 give 998; with no columns it stays -1.
                if (count == -1) {
                    count = rowCount;
                } else {
                    count = Math.min(count, rowCount);
                }
            }
            System.out.println("读取完成进度：100%");
            BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), System.currentTimeMillis() - cubeStart);
        } catch (final Throwable t) {
            throw new RuntimeException(t);
        } finally {
            // Closes only the dialect connection; each task closes its own in its finally block.
            DBUtils.closeConnection(conn);
        }
        return count;
    }

    /**
     * Per-column task. It selects one column with the shared tail, writes row i of the result at
     * index i, saves the writer after the last row and returns the number of rows read. Subclasses
     * decide only how the single column is read from the current row.
     */
    private abstract class LoadColumnData<T> implements Callable<Integer> {

        private NIOWriter writer;
        private Dialect dialect;
        Connection connection;
        private String columnName;
        private String leftQuery;

        private LoadColumnData(String columnName, String leftQuery, Dialect dialect, Connection connection, NIOWriter writer) {
            this.columnName = columnName;
            this.leftQuery = leftQuery;
            this.writer = writer;
            this.dialect = dialect;
            this.connection = connection;
        }

        @Override
        public Integer call() throws Exception {
            int rowIndex = 0;
            java.sql.Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            try {
                // A separate connection per task lets the column queries run at the same time.
                conn = connection.createConnection();
                String sql = "select " + columnName + " " + leftQuery;
                String finalSql = dealWithSqlCharSet(sql, connection);
                long begin = System.currentTimeMillis();
                System.out.println("开始执行sql查询:" + finalSql);
                stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                try {
                    // Oracle fetches 2000 rows per round trip. Other dialects get
                    // Integer.MIN_VALUE, which MySQL's driver takes as row-by-row streaming on a
                    // forward-only, read-only statement like the one above.
                    if (dialect instanceof OracleDialect) {
                        stmt.setFetchSize(2000);
                    } else {
                        stmt.setFetchSize(Integer.MIN_VALUE);
                    }
                } catch (Exception e) {
                    // 部分驱动不支持设置fetchSize，忽略
                }
                rs = stmt.executeQuery(finalSql);
                System.out.println("sql查询完毕，耗时:" + DateUtils.timeCostFrom(begin));
                long begin2 = System.currentTimeMillis();

                while (rs.next()) {
                    Object value = getValueFromResultSet(rs);
                    writer.add(rowIndex, value);
                    rowIndex++;
                    // rowIndex has already been advanced, so it counts rows read; this column's
                    // progress is logged at each multiple of 65536.
                    if (((rowIndex) & 0xFFFF) == 0) {
                        writeIndexLog(columnName + "从数据库读取完成进度", rowIndex, begin2);
                    }
                }
                // The writer is saved only after the whole column is read; the finally block
                // clears it whether or not the save ran.
                this.writer.save();
                System.out.println("读取完成进度：100%");
            } catch (final Throwable t) {
                throw new RuntimeException(t);
            } finally {
                if (writer != null) {
                    writer.clear();
                }
                DBUtils.closeConnection(conn);
                DBUtils.closeResultSet(rs);
                DBUtils.closeStatement(stmt);
            }
            // Returns the rows read, which the outer method folds into its minimum.
            return rowIndex;
        }

        protected abstract T getValueFromResultSet(ResultSet rs) throws SQLException;
    }

    private class LoadDateColumnData extends LoadColumnData<Date> {

        private LoadDateColumnData(String columnName, String leftQuery, Dialect dialect, Connection connection, NIOWriter writer) {
            super(columnName, leftQuery, dialect, connection, writer);
        }

        @Override
        protected Date getValueFromResultSet(ResultSet rs) throws SQLException {
            Date value = null;
            try {
                // The query selects a single column, hence index 1. A Timestamp is a Date, and a
                // failed read yields null.
                value = rs.getTimestamp(1);
            } catch (Exception e) {
                // 提供一个日期的空值处理
            }
            return value;
        }
    }

    private class LoadDoubleColumnData extends LoadColumnData<Double> {

        private LoadDoubleColumnData(String columnName, String leftQuery, Dialect dialect, Connection connection, NIOWriter writer) {
            super(columnName, leftQuery, dialect, connection, writer);
        }

        @Override
        protected Double getValueFromResultSet(ResultSet rs) throws SQLException {
            // JDBC getDouble returns 0 for SQL NULL, so wasNull tells a null from 0.0.
            double d = rs.getDouble(1);
            return rs.wasNull() ? null : d;
        }
    }

    private class LoadStringColumnData extends LoadColumnData<String> {

        private boolean needCharSetConvert;
        private String originalCharSetName;
        private String newCharSetName;

        private LoadStringColumnData(String columnName, String leftQuery, Dialect dialect, Connection connection, NIOWriter writer, boolean needCharSetConvert, String originalCharSetName, String newCharSetName) {
            super(columnName, leftQuery, dialect, connection, writer);
            this.needCharSetConvert = needCharSetConvert;
            this.originalCharSetName = originalCharSetName;
            this.newCharSetName = newCharSetName;
        }

        @Override
        protected String getValueFromResultSet(ResultSet rs) throws SQLException {
            String value = rs.getString(1);
            // Conversion runs only when both charset names were set on the connection.
            return needCharSetConvert ? dealWithValueCharSet(value, originalCharSetName, newCharSetName) : value;
        }
    }
}
