/*
 * Builds a table's cube incrementally. It copies the previous index's column files into the new
 * path, then reads only rows past the old row count and appends them at their row positions. Two
 * entry points share this path: writeTableDataSimpleIndex reads configured table data (a limited
 * DB query, the full query skipping old rows, or a generic data model), and writeDBSimpleIndex
 * reads the database table through a dialect's limit result set. Both run loadOldValue first,
 * convert each cell by column type and log progress every 65536 rows. They save every writer, then
 * in a finally block clear the writers and null their slots, so the array is spent after one call.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.TableData;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.write.DateWriteMappedList;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.log.BILogManager;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.LayerDBDataModel;
import com.fr.file.DatasourceManager;
import com.fr.general.DateUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class TableDataIncreaseLoader extends TableDataLoader {
    //上次 bi计算 的索引
    protected BITableIndex oldTableIndex;

    /**
     * The previous index is looked up once, here. Its row count is the first row index each load
     * method writes, and its current path is where loadOldValue copies files from; loadOldValue
     * also casts it to TableIndex.
     */
    public TableDataIncreaseLoader(String dbName, String schema, String tableName, String dbLink, int version) {
        super(dbName, schema, tableName, dbLink, version);
        this.oldTableIndex = CubeIndexLoader.getInstance().getTableIndex(dbName, schema, tableName, dbLink);
    }

    @Override
    protected void writeStartLog() {
        System.out.println("开始增量生成表：" + td.toString() + " Cube文件：");
    }

    /**
     * Fallback reader for when the limited query could not be built. The model holds the full
     * query, so reading starts at index old_count to skip rows already in the cube. With 100 old
     * rows and 150 in the source, rows 100 to 149 are written at the same indexes and 150 is
     * returned.
     */
    private long writeLayerTableData(LayerDBDataModel wrap, NIOWriter[] writer, long begin, long cubeStart) throws TableDataException {
        int i = 0;
        int old_count = (int) oldTableIndex.getRowCount();
        int len = this.databaseColumnLength;
        while (wrap.hasRow(old_count + i)) {
            for (int j = 0; j < len; j++) {
                int type = columns[j].getType();
                Object originalValue = wrap.getValueAt(old_count + i, j);
                Object v = null;
                // Type 3 values are kept as dates, type 0 as numbers, and every other type as its
                // toString text. Both null and Primitive.NULL become null.
                if (type == 3) {
                    v = originalValue != null && originalValue != Primitive.NULL ? (Date) originalValue : null;
                } else if ((type == 0)) {
                    v = originalValue != null && originalValue != Primitive.NULL ? (Number) originalValue : null;
                } else {
                    v = originalValue != null && originalValue != Primitive.NULL ? originalValue.toString() : null;
                }
                writer[j].add(old_count + i, v);
            }
            // The mask is zero only when the row number is a multiple of 65536, so progress is
            // logged at rows 65536, 131072 and so on.
            if (((old_count + i + 1) & 0xFFFF) == 0) {
                writeIndexLog("从数据库读取完成进度", old_count + i + 1, begin);
                BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), System.currentTimeMillis() - cubeStart, old_count + i + 1);
            }
            i++;
        }
        return old_count + i;
    }

    /**
     * Reader for the limited query, whose rows the code treats as those after the first old-count
     * rows, so model row i goes to cube row old_count + i. With 100 old rows and 50 returned, rows
     * are written at 100 to 149 and 150 is returned.
     */
    private long writeIncreaseLayerTableData(LayerDBDataModel wrap, NIOWriter[] writer, long begin, long cubeStart) throws TableDataException {
        int i = 0;
        int old_count = (int) oldTableIndex.getRowCount();
        int len = this.databaseColumnLength;
        while (wrap.hasRow(i)) {
            for (int j = 0; j < len; j++) {
                int type = columns[j].getType();
                Object originalValue = wrap.getValueAt(i, j);
                Object v = null;
                if (type == 3) {
                    v = originalValue != null && originalValue != Primitive.NULL ? (Date) originalValue : null;
                } else if ((type == 0)) {
                    v = originalValue != null && originalValue != Primitive.NULL ? (Number) originalValue : null;
                } else {
                    v = originalValue != null && originalValue != Primitive.NULL ? originalValue.toString() : null;
                }
                writer[j].add(old_count + i, v);
            }
            if (((old_count + i + 1) & 0xFFFF) == 0) {
                writeIndexLog("从数据库读取完成进度", old_count + i + 1, begin);
                BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), System.currentTimeMillis() - cubeStart, old_count + i + 1);
            }
            i++;
        }
        return old_count + i;
    }

    /**
     * Reader for non-database table data. The model's full row count is known up front, and rows
     * from the old count up to it are written at their own indexes. If the model has no more rows
     * than the old index, nothing is written and the model's count is returned.
     */
    private long writeNormalTableData(DataModel wrap, NIOWriter[] writer, long begin, long cubeStart) throws TableDataException {
        int count = wrap.getRowCount();
        int len = this.databaseColumnLength;
        for (int i = (int) oldTableIndex.getRowCount(); i < count; i++) {
            for (int j = 0; j < len; j++) {
                int type = columns[j].getType();
                Object originalValue = wrap.getValueAt(i, j);
                Object v = null;
                if (type == 3) {
                    v = originalValue != null && originalValue != Primitive.NULL ? (Date) originalValue : null;
                } else if ((type == 0)) {
                    v = originalValue != null && originalValue != Primitive.NULL ? (Number) originalValue : null;
                } else {
                    v = originalValue != null && originalValue != Primitive.NULL ? originalValue.toString() : null;
                }
                writer[j].add(i, v);
            }
            if (((i + 1) & 0xFFFF) == 0) {
                writeIndexLog("从数据库读取完成进度", i + 1, begin);
                BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), System.currentTimeMillis() - cubeStart, i + 1);
            }
        }
        return count;
    }

    @Override
    protected long writeTableDataSimpleIndex(NIOWriter[] writer, long cubeStart) {
        // The old column files are copied into place before any new row is appended after them.
        loadOldValue(writer);
        long begin = System.currentTimeMillis();
        long count = 0;
        DataModel wrap = null;
        try {
            int len = this.databaseColumnLength;
            TableData tableData = DatasourceManager.getInstance().getTableData(td.getTableName());
            if (tableData instanceof DBTableData) {
                Connection connection = ((DBTableData) tableData).getDatabase();
                java.sql.Connection conn = null;
                String query = null;
                // This connection is used only to pick the dialect and build the limited SQL. It
                // is closed in finally before the model reads through the Connection object.
                try {
                    conn = connection.createConnection();
                    Dialect dialect = DialectFactory.generateDialect(conn);
                    String[] columnNames = new String[this.databaseColumnLength];
                    for (int i = 0; i < this.databaseColumnLength; i++) {
                        columnNames[i] = this.columns[i].getFieldName();
                    }
                    // Any failure while building the limited SQL leaves query null, which sends
                    // the read to the full-query path below.
                    query = dialect.createLimitSQL(((DBTableData) tableData).getQuery(), columnNames, this.oldTableIndex.getRowCount());
                } catch (Throwable e) {
                    query = null;
                } finally {
                    DBUtils.closeConnection(conn);
                }
                if (query != null) {
                    wrap = new LayerDBDataModel(connection, query);
                    count = writeIncreaseLayerTableData((LayerDBDataModel) wrap, writer, begin, cubeStart);
                } else {
                    wrap = new LayerDBDataModel(connection, ((DBTableData) tableData).getQuery());
                    count = writeLayerTableData((LayerDBDataModel) wrap, writer, begin, cubeStart);
                }
            } else {
                wrap = tableData.createDataModel(Calculator.createCalculator());
                count = writeNormalTableData(wrap, writer, begin, cubeStart);
            }
            // Saving happens only after every row has been written; the finally block clears the
            // writers whether or not the save ran.
            for (int i = 0; i < len; i++) {
                if (writer[i] != null) {
                    writer[i].save();
                }
            }
            System.out.println("读取完成进度：100%");
            BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), System.currentTimeMillis() - cubeStart);
        } catch (Throwable t) {
            // Any failure, whether from the query, a cast or a save, is rethrown unchecked after
            // the finally cleanup.
            throw new RuntimeException(t);
        } finally {
            int len = this.databaseColumnLength;
            for (int i = 0; i < len; i++) {
                if (writer[i] != null) {
                    writer[i].clear();
                    writer[i] = null;
                }
            }
            try {
                // Release failures are printed rather than rethrown, so they don't replace the
                // returned count or an exception already in flight.
                wrap.release();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return count;

    }


    @Override
    protected long writeDBSimpleIndex(NIOWriter[] writer, long cubeStart) {
        // Same order as the table-data path: old files first, then the database rows after them.
        loadOldValue(writer);
        DatasourceManager datasourceManager;
        datasourceManager = DatasourceManager.getInstance();
        final Connection connection = datasourceManager.getConnection(td.getDbName());
        java.sql.Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        long count = 0;
        try {
            int len = this.databaseColumnLength;
            // Writing resumes at the old row count, so the first new row from the result set lands
            // right after the copied rows.
            int rowIndex = (int) oldTableIndex.getRowCount();
            conn = connection.createConnection();
            Dialect dialect = DialectFactory.generateDialect(conn);
            long sqlBegin = System.currentTimeMillis();
            System.out.println("开始执行sql查询:");
            stmt = dialect.createLimitUseStatement(conn);
            String[] columnNames = new String[this.databaseColumnLength];
            for (int i = 0; i < this.databaseColumnLength; i++) {
                columnNames[i] = this.columns[i].getFieldName();
            }
            // The old row count is passed as the limit argument, and the rows returned are written
            // from that count onward.
            rs = dialect.createLimitResultSet(connection, conn, stmt, columnNames, td.getSchema(), td.getTableName(), td.getDBLink(), oldTableIndex.getRowCount());
            System.out.println("sql查询完毕，耗时:" + DateUtils.timeCostFrom(sqlBegin));
            long begin2 = System.currentTimeMillis();
            String sourceCharSet = connection.getOriginalCharsetName();
            String desCharSet = connection.getNewCharsetName();
            // Conversion runs only when both the source and target charset names are set.
            // Otherwise strings are written as the driver returns them.
            boolean needCharSetConvert = StringUtils.isNotBlank(sourceCharSet) && StringUtils.isNotBlank(desCharSet);
            while (rs.next()) {
                for (int j = 0; j < len; j++) {
                    Object value = null;
                    int type = columns[j].getType();

                    if (type == 3) {
                        Timestamp l = null;
                        try {
                            // JDBC columns are 1-based, hence j + 1 for writer column j.
                            l = rs.getTimestamp(j + 1);
                        } catch (Exception e) {
                            //读取日期失败时写入为null
                        }
                        value = l;
                    } else if ((type == 0)) {
                        // JDBC getDouble returns 0 for SQL NULL, so wasNull tells a null from 0.0.
                        double d = rs.getDouble(j + 1);
                        value = rs.wasNull() ? null : new Double(d);
                    } else {
                        String s = rs.getString(j + 1);
                        s = needCharSetConvert ? dealWithValueCharSet(s, sourceCharSet, desCharSet) : s;
                        value = s;
                    }

                    writer[j].add(rowIndex, value);
                }
                rowIndex++;
                // rowIndex has already been advanced, so it is the total row count including old
                // rows; progress is logged at each multiple of 65536.
                if (((rowIndex) & 0xFFFF) == 0) {
                    writeIndexLog("从数据库读取完成进度", (rowIndex), begin2);
                    BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), System.currentTimeMillis() - cubeStart, rowIndex);
                }
            }
            for (int i = 0; i < len; i++) {
                if (writer[i] != null) {
                    writer[i].save();
                }
            }
            System.out.println("读取完成进度：100%");
            BILogManager.getInstance().info_table(new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink()), System.currentTimeMillis() - cubeStart);
            // Returns the total row count, old rows plus new: with 100 old rows and 50 read it is
            // 150.
            return rowIndex;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        } finally {
            int len = this.databaseColumnLength;
            for (int i = 0; i < len; i++) {
                if (writer[i] != null) {
                    writer[i].clear();
                    writer[i] = null;
                }
            }
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * 将旧索引的文件复制到当前路径，并恢复日期列的最大最小值
     */
    protected void loadOldValue(NIOWriter[] writer) {
        // Files are copied by name from the old index's directory into this loader's path, which
        // is created first if missing.
        File old = new File(((TableIndex) oldTableIndex).getCurrentPath());
        File current = new File(this.path);
        if (!current.exists()) {
            current.mkdirs();
        }
        for (NIOWriter fl : writer) {
            File bf = fl.getBaseFile();
            // Date columns have two file groups: the values file, and a second file whose first
            // two lines hold the max and the min as long numbers. Those two numbers are passed to
            // the writer's setMaxMin.
            if (fl instanceof DateWriteMappedList) {
                String path = ((DateWriteMappedList) fl).getValueBaseFile().getName();
                copyFile(path, old, current);
                File maxMinFile = ((DateWriteMappedList) fl).getOtherValueBaseFile();
                copyFile(maxMinFile.getName(), old, current);
                List<String> contents = CubeUtils.readFileByLines(maxMinFile);
                // With fewer than two lines the writer keeps its own max and min. A non-numeric
                // line throws NumberFormatException.
                if (contents.size() > 1) {
                    long max = Long.parseLong(contents.get(0));
                    long min = Long.parseLong(contents.get(1));
                    ((DateWriteMappedList) fl).setMaxMin(max, min);
                }
            } else {
                // Other columns copy only their base file and its numbered chunks.
                String path = bf.getName();
                copyFile(path, old, current);
            }
        }
    }

    /**
     * Copies the base file, then numbered chunks, stopping at the first missing one. A missing
     * base file copies nothing, and a gap in the numbering stops the copy early. A failed copy
     * fails the load, so the table keeps its old cube.
     */
    private void copyFile(String path, File old, File current) {
        int index = 0;
        File itf = new File(old, path);
        while (itf.exists()) {
            try {
                // Each copy keeps the source name, so old/path_2 goes to current/path_2.
                File target = new File(current, itf.getName());
                CubeUtils.copyTo(itf, target);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // 后续分块文件依次命名为 path_1, path_2 ...
            itf = new File(old, path + "_" + (++index));
        }
    }


}
