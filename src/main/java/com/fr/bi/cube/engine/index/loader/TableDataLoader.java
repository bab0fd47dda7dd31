/*
 * Builds a table's cube in a temporary directory. generateCube first sets up the column list, with
 * database columns first and then the columns added by group, formula and union relations. It
 * streams every row of the database table or server data set into one writer per database column,
 * then sorts each non-date column into distinct group values, each with a row index. Added columns
 * are computed afterwards by reading the new database columns back through a TableIndex over the
 * same directory, and are then grouped the same way. The version file is deleted at the start and
 * rewritten only after the final metadata.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.TableData;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.SortNIOReadDoubleList;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.index.SortNIOWriteDoubleList;
import com.fr.bi.cube.engine.index.SortNIOWriteStringList;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.DateWriteMappedList;
import com.fr.bi.cube.engine.io.write.GroupValueIndexArrayWriter;
import com.fr.bi.cube.engine.io.write.StringWriteMappedList;
import com.fr.bi.cube.engine.newio.NIOReader;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;
import com.fr.bi.cube.engine.newio.write.DoubleNIOWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.bi.log.BILogManager;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.bi.util.BIDataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.DateUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 把一张数据库表或服务器数据集生成到临时目录下的Cube文件：每列的值、有序不重复的分组值、每个分组的行索引，
 * 以及分组、公式和层级关联加出来的列。
 */
public class TableDataLoader implements CubeGenerator, Callable<Object> {

    /**
     * Source descriptor: gives the database, schema, table and link, whether the source is a
     * database table, the base column list and the relations that add columns.
     */
    protected BITableDataSource td;
    protected BIDataColumn[] columns;
    /**
     * Number of columns read from the source. columns[0..databaseColumnLength) are database
     * columns and the entries after them are added columns.
     */
    protected int databaseColumnLength;
    /**
     * Temporary directory that every cube file of this table is written under.
     */
    protected String path;
    /**
     * Written both into the metadata and into the version file at the end of generateCube.
     */
    private int version;

    public TableDataLoader(String dbName, String schema, String tableName, String dbLink, int version) {
        this.td = new BITableDataSource(dbName, schema, tableName, dbLink);
        this.path = CubeUtils.createTableTempPath(dbName, schema, tableName, dbLink);
        this.version = version;
    }

    /**
     * 列的分组行索引文件
     */
    public static String createColumnIndexPath(String tablePath, int column) {
        // Shared with TableIndex.loadGroup, which reads the per-group row indexes of unlinked
        // columns from this same path. For example, column 2 under dir gives dir/index_2.
        return new File(tablePath, "index_" + column).getPath();
    }

    /**
     * Lets the build run on an executor. Failures surface as the RuntimeException thrown by
     * generateCube, and the result is always null.
     */
    public Object call() throws Exception {
        generateCube();
        return null;
    }

    private BITableKey createTableKey() {
        return new BITableKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink());
    }

    /**
     * Order matters here: added columns read database columns through a TableIndex, so they are
     * built only after every database column and its group index exist.
     */
    public void generateCube() {
        long start = System.currentTimeMillis();
        BITableKey key = createTableKey();
        writeStartLog();
        try {
            File dir = new File(path);
            dir.mkdirs();
            // Removing the old version marker first means a build that stops partway leaves no
            // version file that could mark it finished.
            new File(dir, TableIndex.VERSION).delete();
            createColumns();
            NIOWriter[] writers = new NIOWriter[databaseColumnLength];
            for (int i = 0; i < databaseColumnLength; i++) {
                writers[i] = createWriter(columns[i]);
            }
            // Both readers save and close all writers before returning, so the column files are
            // complete before grouping reads them back.
            long rowCount = td.isDB() ? writeDBSimpleIndex(writers, start) : writeTableDataSimpleIndex(writers, start);
            // Sized for all columns, including added ones. writeAddedColumns fills the tail
            // entries, and date columns keep 0.
            int[] groupCounts = new int[columns.length];
            for (int i = 0; i < databaseColumnLength; i++) {
                groupCounts[i] = createGroupIndex(key, i, rowCount);
            }
            writeAddedColumns(key, rowCount, groupCounts);
            // Final metadata, with every group count filled in. writeAddedColumns may already have
            // written a copy in which the added columns still had 0.
            TableIndex.writeMeta(dir, columns, rowCount, groupCounts, version, false);
            // The version file is written last, after the metadata.
            FileWriter writer = new FileWriter(new File(dir, TableIndex.VERSION));
            writer.write(String.valueOf(version));
            writer.close();
            System.out.println("表：" + td.toString() + " 生成完成，耗时:" + DateUtils.timeCostFrom(start));
        } catch (Throwable e) {
            BILogManager.getInstance().error_table(key, e.getClass().getName() + ":" + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 数据库列在前，分组、公式、层级关联加出的列在后
     */
    private void createColumns() {
        List<BIDataColumn> list = new ArrayList<BIDataColumn>();
        BITable table = td.getBaseBITable();
        // Without a base table there are no columns to read, so the build stops before any writer
        // is created.
        if (table == null) {
            throw new RuntimeException("table not found: " + td.toString());
        }
        for (BIColumn column : table.getColumns()) {
            list.add(createColumn(column.getName(), column.getSqlType(), column.getSize()));
        }
        // Recorded before added columns are appended, so it counts only the source columns.
        databaseColumnLength = list.size();
        // Snapshot of the database columns only; the union relation derives its column type and
        // sizes from it.
        BIDataColumn[] base = list.toArray(new BIDataColumn[list.size()]);
        BIFieldGroupRelation[] groups = td.getFieldGroupRelation();
        // Null relation arrays are treated as empty here, and again in writeAddedColumns.
        for (int i = 0; groups != null && i < groups.length; i++) {
            list.add(createColumn(groups[i].getFieldName(), Types.VARCHAR, groups[i].getColumnSize()));
        }
        BIFieldFormulaRelation[] formulas = td.getFieldFormulaRelation();
        for (int i = 0; formulas != null && i < formulas.length; i++) {
            list.add(createColumn(formulas[i].getFieldName(), sqlType(formulas[i].getColumnType()), formulas[i].getColumnSize()));
        }
        BIFieldUnionRelation union = td.getFieldUnionRelation();
        for (int i = 0; union != null && i < union.getColumnLength(); i++) {
            list.add(createColumn(union.getFieldName(i), sqlType(union.getColumnType(base)), union.getColumnSize(i, base)));
        }
        columns = list.toArray(new BIDataColumn[list.size()]);
    }

    private BIDataColumn createColumn(String name, int sqlType, int size) {
        // The size is raised to at least 1, so a column reported with size 0 still passes a
        // positive size to the string writers and readers that take it.
        return new BIDataColumn(td, new BIColumn(name, null, sqlType, Math.max(size, 1)));
    }

    /**
     * 加出来的列按类的类型(BIDataUtils)记类型
     */
    private static int sqlType(int classType) {
        // The category returned here decides storage: 0 maps to DOUBLE, 3 to TIMESTAMP, and any
        // other value falls back to VARCHAR text.
        int type = BIDataUtils.checkColumnTypeFromClass(classType);
        return type == 0 ? Types.DOUBLE : type == 3 ? Types.TIMESTAMP : Types.VARCHAR;
    }

    /**
     * Type 1 columns go to primary_<field>.fcube as strings, type 3 goes to the date writer, and
     * all others go to group_number_<field>.fcube as doubles. createGroupIndex and
     * TableIndex.getReader open the same names, so the three must stay in step.
     */
    private NIOWriter createWriter(BIDataColumn column) {
        String field = column.getFieldName();
        if (column.getType() == 1) {
            return new StringWriteMappedList(new File(path, "primary_" + field + ".fcube"), column.getColumnSize());
        } else if (column.getType() == 3) {
            return new DateWriteMappedList(path, field);
        }
        return new DoubleNIOWriter(new File(path, "group_number_" + field + ".fcube"));
    }

    /**
     * 写出列的有序不重复值和每个值的行索引，返回分组数。日期列读取时再分组，这里不写。
     */
    private int createGroupIndex(BITableKey key, int col, long rowCount) {
        long start = System.currentTimeMillis();
        BIDataColumn column = columns[col];
        String field = column.getFieldName();
        // Date columns return 0 groups and write no group file. TableIndex.loadGroup builds their
        // grouping from the date files when they are read.
        if (column.getType() == 3) {
            return 0;
        }
        File groupFile = new File(path, "group_" + field + ".fcube");
        int count;
        // Gets one entry per row, appended in row order by addPositions: the group number of the
        // row's value, or -1 when the value is empty.
        IntList rowGroups = new IntList((int) rowCount);
        if (column.getType() == 1) {
            StringReadMappedList values = new StringReadMappedList(new File(path, "primary_" + field + ".fcube"), column.getColumnSize());
            SortNIOWriteStringList sort = new SortNIOWriteStringList(groupFile, rowCount, column.getColumnSize());
            for (int r = 0; r < rowCount; r++) {
                String v = values.get(r);
                // Null strings are left out of the sort, so they form no group; their rows get -1
                // later.
                if (v != null) {
                    sort.add(r, v);
                }
            }
            // Saves the sorted distinct values to the group file and returns how many there are.
            // For example, rows a, b, a, null give 2 groups.
            count = sort.saveAndCreateMergeValue();
            SortNIOReadStringList sorted = new SortNIOReadStringList(groupFile, count, column.getColumnSize());
            addPositions(rowGroups, values, rowCount, sorted, null);
            sorted.clear();
            values.clear();
        } else {
            DoubleNIOReader values = new DoubleNIOReader(new File(path, "group_number_" + field + ".fcube"));
            SortNIOWriteDoubleList sort = new SortNIOWriteDoubleList(groupFile, rowCount);
            // Unlike strings, every numeric row is passed to the sorter. addPositions still gives
            // rows holding null or NaN the position -1.
            for (int r = 0; r < rowCount; r++) {
                sort.add(r, values.get(r));
            }
            count = sort.saveAndCreateMergeValue();
            SortNIOReadDoubleList sorted = new SortNIOReadDoubleList(groupFile, count);
            addPositions(rowGroups, values, rowCount, null, sorted);
            sorted.clear();
            values.clear();
        }
        // Turns the per-row group numbers into one GroupValueIndex per group. They are written in
        // group order to index_<col>, so group i of the sorted file matches index entry i.
        GroupValueIndex[] gvis = CubeUtils.createGroupValueIndexBySimpleIndex(count, rowGroups, rowCount);
        GroupValueIndexArrayWriter writer = new GroupValueIndexArrayWriter(createColumnIndexPath(path, col));
        for (int i = 0; i < count; i++) {
            writer.add(i, gvis[i]);
        }
        writer.save();
        writer.clear();
        BILogManager.getInstance().info_column(key, field, System.currentTimeMillis() - start);
        return count;
    }

    /**
     * 每行值在有序值里的位置，空值为-1；每次查找一批行
     */
    private static void addPositions(IntList rowGroups, NIOReader values, long rowCount, SortNIOReadStringList strings, SortNIOReadDoubleList numbers) {
        // Rows are looked up 4096 at a time. For example, 10000 rows give batches of 4096, 4096
        // and 1808.
        int batch = 1 << 12;
        for (int r = 0; r < rowCount; r += batch) {
            int n = (int) Math.min(batch, rowCount - r);
            List<Object> keys = new ArrayList<Object>();
            List<Object> present = new ArrayList<Object>();
            for (int j = 0; j < n; j++) {
                Object k = values.get(r + j);
                keys.add(k);
                // Only non-empty values are searched, so found[] is shorter than keys when the
                // batch holds empties.
                if (!isNull(k)) {
                    present.add(k);
                }
            }
            // Exactly one of strings or numbers is non-null. The result gives, in order, each
            // searched value's position in the sorted group file.
            int[] found = strings != null ? strings.indexOf(present.toArray(new String[present.size()])) : numbers.indexOf(present.toArray(new Double[present.size()]));
            int j = 0;
            // Walks keys in row order, taking the next found position for each non-empty value and
            // -1 for each empty one, which keeps rowGroups aligned with row numbers. For example,
            // keys x, null, y with found {3,5} add 3, -1, 5.
            for (Object k : keys) {
                rowGroups.add(isNull(k) ? -1 : found[j++]);
            }
        }
    }

    /**
     * Null and NaN both count as empty, matching how TableIndex.getRow turns NaN into null.
     */
    private static boolean isNull(Object k) {
        return k == null || (k instanceof Double && ((Double) k).isNaN());
    }

    /**
     * 分组关联、公式关联和层级关联加出来的列
     */
    private void writeAddedColumns(BITableKey key, long rowCount, int[] groupCounts) throws Exception {
        // Nothing to add when the table has only database columns.
        if (columns.length == databaseColumnLength) {
            return;
        }
        // Metadata must exist before the TableIndex below is opened, because its load methods read
        // it. At this point the added columns still have group count 0.
        TableIndex.writeMeta(new File(path), columns, rowCount, groupCounts, version, false);
        // Reads this build's temporary directory rather than the final cube path, so groups and
        // formulas see the rows just written.
        TableIndex index = new TableIndex(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink(), path);
        // Added columns follow the order createColumns appended them: group relations, then
        // formulas, then union. col advances with each one, so every writer lines up with its
        // column.
        int col = databaseColumnLength;
        try {
            BIFieldGroupRelation[] groups = td.getFieldGroupRelation();
            for (int i = 0; groups != null && i < groups.length; i++, col++) {
                // Maps a source value's text to its group. Numbers are turned into text by
                // numberText, so 3.0 looks up as "3". A missing target column or a null value
                // writes null.
                Map valueToGroup = groups[i].createValueKeyMap();
                int target = index.getColumnIndex(groups[i].getTargetFieldName());
                NIOWriter writer = createWriter(columns[col]);
                for (int r = 0; r < rowCount; r++) {
                    Object v = target < 0 ? null : index.getRow(target, r);
                    writer.add(r, v == null ? null : valueToGroup.get(v instanceof Double ? numberText((Double) v) : v.toString()));
                }
                writer.save();
                writer.clear();
            }
            BIFieldFormulaRelation[] formulas = td.getFieldFormulaRelation();
            for (int i = 0; formulas != null && i < formulas.length; i++, col++) {
                NIOWriter writer = createWriter(columns[col]);
                // One calculator per formula column, reused for every row of that column.
                Calculator calculator = Calculator.createCalculator();
                for (int r = 0; r < rowCount; r++) {
                    writer.add(r, evaluate(calculator, formulas[i].getCalculateExpress(), index, r, columns[col].getType()));
                }
                writer.save();
                writer.clear();
            }
            BIFieldUnionRelation union = td.getFieldUnionRelation();
            if (union != null) {
                // Group counts are widened to long for the union relation. Only the database
                // column entries are filled at this point; added ones are still 0.
                long[] counts = new long[groupCounts.length];
                for (int i = 0; i < counts.length; i++) {
                    counts[i] = groupCounts[i];
                }
                BIDataColumn[] base = new BIDataColumn[databaseColumnLength];
                System.arraycopy(columns, 0, base, 0, databaseColumnLength);
                union.createIndexMap(counts, rowCount, base, path, 0, databaseColumnLength);
            }
        } finally {
            // Released even on failure, so the readers this index opened on the directory are
            // closed before grouping reopens the files.
            index.release();
        }
        // Grouping of added columns runs after the index is released. It fills their entries in
        // groupCounts, which generateCube then writes into the final metadata.
        for (int i = databaseColumnLength; i < columns.length; i++) {
            groupCounts[i] = createGroupIndex(key, i, rowCount);
        }
    }

    /**
     * Whole finite values print without a decimal part and others use Double's text. For example,
     * 3.0 gives "3", 2.5 gives "2.5" and infinity gives "Infinity".
     */
    private static String numberText(double d) {
        return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /**
     * 公式中字段块换成该行的值后计算，无法计算时为空
     */
    private static Object evaluate(Calculator calculator, BIFormulaCalculateTarget.Block[] blocks, TableIndex index, int row, int type) {
        // Builds formula text starting with "=". Each target block is replaced by the row's value:
        // numbers go through numberText and other values are quoted. For example, blocks [price]
        // and "*2" with price 3.0 give "=3*2".
        StringBuffer sb = new StringBuffer("=");
        for (BIFormulaCalculateTarget.Block block : blocks) {
            if (block.isTarget()) {
                int c = index.getColumnIndex(block.getValue());
                Object v = c < 0 ? null : index.getRow(c, row);
                // A missing column or an empty field value makes the whole result null without
                // evaluating.
                if (v == null) {
                    return null;
                }
                sb.append(v instanceof Number ? numberText(((Number) v).doubleValue()) : "\"" + v + "\"");
            } else {
                sb.append(block.getValue());
            }
        }
        try {
            Object v = calculator.evalValue(sb.toString());
            // Type 1 columns keep the result as text. Every other column keeps only numeric
            // results, so a non-number result becomes null.
            if (type == 1) {
                return v == null ? null : v.toString();
            }
            return v instanceof Number ? v : null;
        } catch (Exception e) {
            return null;
        }
    }

    protected void writeStartLog() {
        System.out.println("开始生成表：" + td.toString() + " Cube文件：");
    }

    protected void writeIndexLog(String msg, long rows, long since) {
        System.out.println(msg + ":" + rows + "行，耗时:" + DateUtils.timeCostFrom(since));
    }

    /**
     * Reencodes by taking the bytes in charset from and reading them as charset to. A null value
     * stays null, and any conversion error returns the value unchanged.
     */
    protected String dealWithValueCharSet(String value, String from, String to) {
        if (value == null) {
            return null;
        }
        try {
            return new String(value.getBytes(from), to);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Converts in the opposite direction to the values, from the new charset back to the original
     * one. It runs only when both names are set.
     */
    protected String dealWithSqlCharSet(String sql, Connection connection) {
        String from = connection.getOriginalCharsetName();
        String to = connection.getNewCharsetName();
        if (StringUtils.isNotBlank(from) && StringUtils.isNotBlank(to)) {
            return dealWithValueCharSet(sql, to, from);
        }
        return sql;
    }

    protected boolean isPrimayKey(BIDataColumn column) {
        return BIConnectionManager.getInstance().isPrimayKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink(), column.getFieldName());
    }

    protected boolean isForeignKey(BIDataColumn column) {
        return BIConnectionManager.getInstance().isForeignKey(td.getDbName(), td.getSchema(), td.getTableName(), td.getDBLink(), column.getFieldName());
    }

    /**
     * Values of the wrong class are dropped to null rather than converted: type 3 keeps only Date,
     * type 0 keeps only Number, and every other type becomes text. Primitive.NULL counts as null.
     */
    private Object toValue(int type, Object value) {
        if (value == null || value == Primitive.NULL) {
            return null;
        }
        if (type == 3) {
            return value instanceof Date ? value : null;
        } else if (type == 0) {
            return value instanceof Number ? value : null;
        }
        return value.toString();
    }

    /**
     * Nulling each slot makes a second call a no-op. The finally blocks can therefore call it
     * after a successful save without clearing twice, and on failure they clear without saving.
     */
    private void saveAndClear(NIOWriter[] writers, boolean save) {
        for (int i = 0; i < writers.length; i++) {
            if (writers[i] != null) {
                if (save) {
                    writers[i].save();
                }
                writers[i].clear();
                writers[i] = null;
            }
        }
    }

    /**
     * 读服务器数据集，返回行数
     */
    protected long writeTableDataSimpleIndex(NIOWriter[] writers, long cubeStart) {
        DataModel model = null;
        long row = 0;
        try {
            // Looks up the server data set by the table name and evaluates it with a fresh
            // calculator.
            TableData tableData = DatasourceManager.getInstance().getTableData(td.getTableName());
            model = tableData.createDataModel(Calculator.createCalculator());
            // Cells are read by column position, so the data model's column order must match the
            // base table's column order.
            for (int count = model.getRowCount(); row < count; row++) {
                for (int j = 0; j < databaseColumnLength; j++) {
                    writers[j].add(row, toValue(columns[j].getType(), model.getValueAt((int) row, j)));
                }
            }
            saveAndClear(writers, true);
            BILogManager.getInstance().info_table(createTableKey(), System.currentTimeMillis() - cubeStart);
        } catch (Throwable t) {
            // Wrapped and rethrown; the finally block still clears the writers and releases the
            // model.
            throw new RuntimeException(t);
        } finally {
            saveAndClear(writers, false);
            if (model != null) {
                try {
                    model.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the number of rows read, which equals model.getRowCount() when the loop
        // completes.
        return row;
    }

    /**
     * 一条select读出数据库表的全部行，返回行数
     */
    protected long writeDBSimpleIndex(NIOWriter[] writers, long cubeStart) {
        Connection connection = DatasourceManager.getInstance().getConnection(td.getDbName());
        java.sql.Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        // Counted as an int here and widened to long on return.
        int row = 0;
        try {
            conn = connection.createConnection();
            Dialect dialect = DialectFactory.generateDialect(conn);
            // Builds "select c1,c2,... from table", with dialect quoting and any database link
            // suffix. Columns are selected in database column order, so result index j+1 matches
            // writers[j].
            StringBuffer sql = new StringBuffer("select ");
            for (int j = 0; j < databaseColumnLength; j++) {
                sql.append(j == 0 ? "" : ",").append(dialect.column2SQL(columns[j].getFieldName()));
            }
            sql.append(" from ").append(dialect.table2SQL(new Table(td.getSchema(), td.getTableName()))).append(OracleDialect.getDBLinkValue(td.getDBLink()));
            // Forward-only, read-only cursor, because rows are consumed once in order.
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(dealWithSqlCharSet(sql.toString(), connection));
            String from = connection.getOriginalCharsetName();
            String to = connection.getNewCharsetName();
            // Same test as dealWithSqlCharSet, computed once outside the row loop.
            boolean convert = StringUtils.isNotBlank(from) && StringUtils.isNotBlank(to);
            while (rs.next()) {
                for (int j = 0; j < databaseColumnLength; j++) {
                    int type = columns[j].getType();
                    Object value;
                    if (type == 3) {
                        value = rs.getTimestamp(j + 1);
                    } else if (type == 0) {
                        // getDouble returns 0 for SQL NULL, so wasNull decides whether to store
                        // null instead.
                        double d = rs.getDouble(j + 1);
                        value = rs.wasNull() ? null : Double.valueOf(d);
                    } else {
                        String s = rs.getString(j + 1);
                        value = convert ? dealWithValueCharSet(s, from, to) : s;
                    }
                    writers[j].add(row, value);
                }
                row++;
                // Progress is logged every 65536 rows, whenever the low 16 bits of the count are
                // zero.
                if ((row & 0xFFFF) == 0) {
                    writeIndexLog("从数据库读取完成进度", row, cubeStart);
                    BILogManager.getInstance().info_table(createTableKey(), System.currentTimeMillis() - cubeStart, row);
                }
            }
            saveAndClear(writers, true);
            BILogManager.getInstance().info_table(createTableKey(), System.currentTimeMillis() - cubeStart);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        } finally {
            // After a successful save every writer is already null here; on failure they are
            // cleared without saving. The JDBC objects are then closed in reverse order of
            // opening.
            saveAndClear(writers, false);
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(conn);
        }
        return row;
    }

    /**
     * Has no body, so calling it has no effect.
     */
    public void release() {
    }
}
