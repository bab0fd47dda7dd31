/*
 * Reads a table's cube files from a directory and serves row values, number aggregates and
 * group-to-rows indexes. These include indexes moved onto the last table of a chain of relations.
 * The metadata from writeMeta feeds the column list, row count, group counts, version and no-index
 * flag. Column readers, group getters and linked indexes are opened on first use and cached in
 * readers, groups and opened. Linked indexes live under a per-relation directory and are rebuilt
 * when their file is missing or their stored relation version differs from the current one.
 * release closes everything cached and empties the caches, so items reopen on next use.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.SingleRowTraversalAction;
import com.fr.bi.cube.engine.index.SortNIOReadDoubleList;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.CubeIndexGetter;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.collection.NumberReadGroupMap;
import com.fr.bi.cube.engine.index.collection.StringReadGroupMap;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.read.DateReadMappedList;
import com.fr.bi.cube.engine.io.read.GroupValueIndexArrayReader;
import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.DateWriteMappedList;
import com.fr.bi.cube.engine.io.write.GroupValueIndexArrayWriter;
import com.fr.bi.cube.engine.newio.NIO;
import com.fr.bi.cube.engine.newio.NIOReader;
import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;
import com.fr.bi.cube.engine.newio.read.LongNIOReader;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.log.BILogManager;
import com.fr.bi.report.data.group.NumberGroup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地文件上的表索引。列、分组和关联索引在第一次使用时打开并缓存，release时全部关闭。
 */
public class TableIndex extends BIAbstractTableIndex {
    private static final long serialVersionUID = 3146297591342566364L;

    /**
     * 表的元数据：列、行数、各列分组数、表版本和是否无索引，由TableDataLoader写入
     */
    public static final String META = "table_meta.fcube";
    /**
     * Marker file holding the table version; TableDataLoader writes it last.
     */
    public static final String VERSION = "version_cube.fcube";
    /**
     * Prefix for linked index files inside a relation directory.
     */
    public static final String LINK = "linked_";

    private String path;
    /**
     * Array from readMeta holding the columns, row count, group counts, version and no-index flag,
     * in that order. The load methods below index into it by these positions.
     */
    private transient Object[] meta;
    /**
     * Column readers by column number, opened lazily by getReader.
     */
    private transient Map<Integer, NIOReader> readers = new HashMap<Integer, NIOReader>();
    /**
     * Holds both loadGroup results, keyed by (column, relation list or null), and
     * createGroupedIndex results, keyed by (column, NumberFieldKey).
     */
    private transient Map<List<Object>, Object> groups = new HashMap<List<Object>, Object>();
    /**
     * Group value readers and key lists opened by createGetter, kept only so release can close
     * them.
     */
    private transient List<Object> opened = new ArrayList<Object>();

    public TableIndex(String dbName, String schema, String tableName, String dbLink) {
        this(dbName, schema, tableName, dbLink, CubeUtils.createTablePath(dbName, schema, tableName, dbLink));
    }

    public TableIndex(String dbName, String schema, String tableName, String dbLink, String rootPath) {
        super(dbName, schema, tableName, dbLink);
        this.path = rootPath;
        loadValues();
    }

    public String getCurrentPath() {
        return path;
    }

    /**
     * 读出元数据，返回列、行数、分组数、版本、是否无索引
     */
    public static Object[] readMeta(File tableDir) throws Exception {
        // Reads the fields in exactly the order writeMeta writes them, so the two must change
        // together.
        ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(new File(tableDir, META))));
        try {
            return new Object[]{in.readObject(), in.readLong(), in.readObject(), in.readLong(), in.readBoolean()};
        } finally {
            in.close();
        }
    }

    static void writeMeta(File tableDir, BIDataColumn[] columns, long rowCount, int[] groupCount, long version, boolean hasNoIndex) throws Exception {
        // The version is written as a long even when an int is passed, and readMeta reads it back
        // as a Long.
        ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(new File(tableDir, META))));
        try {
            out.writeObject(columns);
            out.writeLong(rowCount);
            out.writeObject(groupCount);
            out.writeLong(version);
            out.writeBoolean(hasNoIndex);
        } finally {
            out.close();
        }
    }

    @Override
    protected void loadMain() {
        try {
            // A missing or unreadable metadata file becomes a RuntimeException naming the table
            // and the directory.
            meta = readMeta(new File(path));
        } catch (Exception e) {
            throw new RuntimeException("no cube of table " + getTableKey() + " in " + path, e);
        }
        // meta[0] is the column array and meta[4] the no-index flag, following readMeta's order.
        setColumn((BIDataColumn[]) meta[0]);
        setHasNoIndex((Boolean) meta[4]);
    }

    @Override
    protected void loadCount() {
        setRowCount((Long) meta[1]);
    }

    @Override
    protected void loadGroupCount() {
        setGroupCount((int[]) meta[2]);
    }

    @Override
    protected void loadVersion_table() {
        setTableVersion((Long) meta[3]);
    }

    protected boolean isPrimayKey(BIDataColumn column) {
        return BIConnectionManager.getInstance().isPrimayKey(getTableKey().getDbName(), getTableKey().getSchema(), getTableKey().getTableName(), getTableKey().getDBLink(), column.getFieldName());
    }

    protected boolean isForeignKey(BIDataColumn column) {
        return BIConnectionManager.getInstance().isForeignKey(getTableKey().getDbName(), getTableKey().getSchema(), getTableKey().getTableName(), getTableKey().getDBLink(), column.getFieldName());
    }

    /**
     * Opens the same file names TableDataLoader writes; date columns are read as longs from the
     * date writer's _date file. The map is not synchronized, and getRow and getNumber call this
     * under the index lock.
     */
    private NIOReader getReader(int col) {
        NIOReader reader = readers.get(col);
        if (reader == null) {
            BIDataColumn column = getColumn()[col];
            String field = column.getFieldName();
            if (column.getType() == 1) {
                reader = new StringReadMappedList(new File(path, "primary_" + field + ".fcube"), column.getColumnSize());
            } else if (column.getType() == 3) {
                reader = new LongNIOReader(new File(path, DateWriteMappedList.createDateGroupPath(field, "_date")));
            } else {
                reader = new DoubleNIOReader(new File(path, "group_number_" + field + ".fcube"));
            }
            readers.put(col, reader);
        }
        return reader;
    }

    public synchronized Object getRow(int col, int row) {
        Object value = getReader(col).get(row);
        // Empty markers are turned back into null: NaN for number columns and Long.MIN_VALUE for
        // the long-valued date reader.
        if (value instanceof Double && ((Double) value).isNaN()) {
            return null;
        }
        if (value instanceof Long && ((Long) value) == Long.MIN_VALUE) {
            return null;
        }
        return value;
    }

    /**
     * Each value takes the index lock separately, so reading several columns of one row is not a
     * single locked step.
     */
    public Object[] getRow(int row, int[] columns) {
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            values[i] = getRow(columns[i], row);
        }
        return values;
    }

    private synchronized double getNumber(int col, int row) {
        Object value = getReader(col).get(row);
        // Non-numeric values, including null, become NaN so that getValue skips them.
        return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
    }

    /**
     * 0求和，1最大，2最小；空值不参与，没有值时为0
     */
    private double getValue(GroupValueIndex gvi, final int col, final int type) {
        // A sum starts at 0, while max and min start at NaN, meaning no value yet. The one-element
        // array lets the callback update the result.
        final double[] result = {type == 0 ? 0 : Double.NaN};
        if (gvi != null) {
            gvi.Traversal(new SingleRowTraversalAction() {
                public void actionPerformed(int row) {
                    double v = getNumber(col, row);
                    if (Double.isNaN(v)) {
                        return;
                    }
                    if (type == 0) {
                        result[0] += v;
                    } else if (Double.isNaN(result[0]) || (type == 1 ? v > result[0] : v < result[0])) {
                        result[0] = v;
                    }
                }
            });
        }
        // A max or min over no values returns 0, as does any aggregate over a null index.
        return Double.isNaN(result[0]) ? 0 : result[0];
    }

    public double getSUMValue(GroupValueIndex gvi, int col) {
        return getValue(gvi, col, 0);
    }

    public double getMAXValue(GroupValueIndex gvi, int col) {
        return getValue(gvi, col, 1);
    }

    public double getMINValue(GroupValueIndex gvi, int col) {
        return getValue(gvi, col, 2);
    }

    /**
     * 列的分组读取器，行索引从gviPath读
     */
    private CubeIndexGetter createGetter(int col, String gviPath) {
        // Group keys come from group_<field>.fcube and row indexes from gviPath, so the same keys
        // can pair with this table's indexes or with linked ones. Type 1 keys are strings and all
        // others doubles. Because opened is not synchronized, callers hold the index lock.
        BIDataColumn column = getColumn()[col];
        int count = getGroupCount()[col];
        File groupFile = new File(path, "group_" + column.getFieldName() + ".fcube");
        GroupValueIndexArrayReader values = new GroupValueIndexArrayReader(gviPath, count);
        opened.add(values);
        if (column.getType() == 1) {
            SortNIOReadStringList keys = new SortNIOReadStringList(groupFile, count, column.getColumnSize());
            opened.add(keys);
            return new StringReadGroupMap(keys, values);
        }
        SortNIOReadDoubleList keys = new SortNIOReadDoubleList(groupFile, count);
        opened.add(keys);
        return new NumberReadGroupMap(keys, values);
    }

    /**
     * 没有关联时是本表行上的分组；有关联时是关联最后一张表行上的分组，从关联目录读，没有则先生成
     */
    public synchronized Object loadGroup(BITableRelation[] relations, int col) {
        // An empty relation array counts as unlinked.
        boolean linked = relations != null && relations.length > 0;
        // Pairs the column with the relation list, so the same column linked through different
        // chains is cached separately. For example, unlinked column 2 uses the key (2, null).
        List<Object> key = Arrays.<Object>asList(col, linked ? Arrays.asList(relations) : null);
        Object group = groups.get(key);
        if (group != null) {
            return group;
        }
        BIDataColumn column = getColumn()[col];
        if (!linked) {
            // Date columns are grouped from the date files here, because the loader wrote no group
            // file for them.
            if (column.getType() == 3) {
                DateReadMappedList list = new DateReadMappedList(path, column.getFieldName(), getRowCount());
                group = new DateMapGenerator(list);
                list.clear();
            } else {
                group = createGetter(col, TableDataLoader.createColumnIndexPath(path, col));
            }
        } else {
            File dir = new File(LinkedInUseIndexLoader.createLinkIndexName(path, relations));
            try {
                CubeTILoader loader = CubeIndexLoader.getInstance().getLoader();
                List<String> version = CubeUtils.readFileByLines(new File(dir, "version_relation" + column.getFieldName() + ".fcube"));
                // Rebuilds when the linked file is missing, when the relation version file is
                // empty, or when its first line differs from the current relation version.
                if (!linkFile(dir, column).exists() || version.isEmpty()
                        || !version.get(0).trim().equals(String.valueOf(CubeUtils.createRelationVersionValue(loader, relations)))) {
                    // Row count of the foreign-key table on the last relation, which is the table
                    // the linked indexes point into.
                    long rows = loader.getTableIndex(relations[relations.length - 1].getForeignKey().createKey()).getRowCount();
                    createInUseLinkedIndexMap(loader, new ColumnFieldKey(column, relations), dir, rows);
                }
                // A linked date group is one serialized object; other columns pair this table's
                // group keys with the linked row indexes.
                group = column.getType() == 3 ? readObject(linkFile(dir, column)) : createGetter(col, new File(dir, LINK + column.getFieldName()).getPath());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        groups.put(key, group);
        return group;
    }

    /**
     * Marks a built linked index: _date.fcube for date columns and _index.fcube otherwise.
     * loadGroup and the builders test whether it exists.
     */
    private static File linkFile(File dir, BIDataColumn column) {
        return new File(dir, LINK + column.getFieldName() + (column.getType() == 3 ? "_date.fcube" : "_index.fcube"));
    }

    private static Object readObject(File file) throws Exception {
        ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    private static void writeVersion(File dir, String field, int relationVersion) throws Exception {
        // Writes a fixed index version plus the given relation version. loadGroup compares only
        // the relation version file.
        FileWriter writer = new FileWriter(new File(dir, "version_index" + field + ".fcube"));
        writer.write("25");
        writer.close();
        writer = new FileWriter(new File(dir, "version_relation" + field + ".fcube"));
        writer.write(String.valueOf(relationVersion));
        writer.close();
    }

    /**
     * 每个主键分组在关联最后一张表上的行：第一层由本表主键分组经connection得到，之后由上一层的结果经connection得到
     */
    public void createIDLinkedIndexMap(ColumnFieldKey cfk, File indexFile, File previousFile, File previousFileForTemp, boolean isFirst,
                                       DirectTableConnection connection, int relationVersion) throws Exception {
        long start = System.currentTimeMillis();
        int pkCol = getColumnIndex(cfk.getFieldName());
        CubeIndexGetter source;
        // The first step starts from this table's own primary-key groups. Later steps read the
        // previous step's linked index, from previousFile if its linked file exists and otherwise
        // from previousFileForTemp.
        if (isFirst) {
            source = (CubeIndexGetter) loadGroup(null, pkCol);
        } else {
            File previous = linkFile(previousFile, getColumn()[pkCol]).exists() ? previousFile : previousFileForTemp;
            // createGetter adds to opened, so it runs under the lock.
            synchronized (this) {
                source = createGetter(pkCol, new File(previous, LINK + cfk.getFieldName()).getPath());
            }
        }
        indexFile.mkdirs();
        GroupValueIndexArrayWriter writer = new GroupValueIndexArrayWriter(new File(indexFile, LINK + cfk.getFieldName()).getPath());
        try {
            for (int i = 0, len = source.size(); i < len; i++) {
                GroupValueIndex gvi = CubeUtils.getConnectionIndex(source.getGroupValueIndex(i), connection);
                // A group that maps to no rows gets an all-empty index sized to the connection's
                // final row count, so every group position has an entry.
                writer.add(i, gvi == null ? LargeGroupValueIndex.createAllEmptyIndex(connection.getFinalRowLength()) : gvi);
            }
            writer.save();
        } finally {
            writer.clear();
        }
        // The version files are written only after the index data is saved.
        writeVersion(indexFile, cfk.getFieldName(), relationVersion);
        BILogManager.getInstance().info_relation(cfk, System.currentTimeMillis() - start);
    }

    /**
     * 字段cfk每个分组在关联最后一张表上的行，经主键的基础关联索引得到；没有基础关联索引时直接沿关联计算
     */
    public void createInUseLinkedIndexMap(CubeTILoader loader, ColumnFieldKey cfk, File indexFile, long rowCount) throws Exception {
        long start = System.currentTimeMillis();
        BITableRelation[] relations = cfk.getRelations();
        int col = getColumnIndex(cfk.getFieldName());
        int pkCol = getColumnIndex(relations[0].getPrimaryKey().getFieldName());
        indexFile.mkdirs();
        CubeCollectionGetter linked = null;
        DirectTableConnection connection = null;
        // If the field is not the primary key and the key's linked index already exists in this
        // directory, groups are mapped through that index. Otherwise a direct connection is built
        // along all the relations.
        if (pkCol != col && linkFile(indexFile, getColumn()[pkCol]).exists()) {
            synchronized (this) {
                linked = createGetter(pkCol, new File(indexFile, LINK + relations[0].getPrimaryKey().getFieldName()).getPath());
            }
        } else {
            connection = CubeUtils.createDirectTableConnection(loader, Arrays.asList(relations));
        }
        try {
            // Gets this table's own groups for the field; loadGroup takes the lock itself.
            Object group = loadGroup(null, col);
            if (group instanceof DateMapGenerator) {
                Serializable map = linked != null ? ((DateMapGenerator) group).createLinkedIndexMap(this, pkCol, linked, rowCount)
                        : ((DateMapGenerator) group).createLinkedIndexMap(connection);
                ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(linkFile(indexFile, getColumn()[col]))));
                try {
                    out.writeObject(map);
                } finally {
                    out.close();
                }
            } else {
                CubeIndexGetter getter = (CubeIndexGetter) group;
                GroupValueIndexArrayWriter writer = new GroupValueIndexArrayWriter(new File(indexFile, LINK + cfk.getFieldName()).getPath());
                try {
                    for (int i = 0, len = getter.size(); i < len; i++) {
                        GroupValueIndex gvi = getter.getGroupValueIndex(i);
                        gvi = linked != null ? CubeUtils.getConnectionIndex(gvi, this, pkCol, linked, rowCount) : CubeUtils.getConnectionIndex(gvi, connection);
                        // Empty results are stored as all-empty indexes of rowCount rows, which
                        // keeps index positions aligned with the group keys.
                        writer.add(i, gvi == null ? LargeGroupValueIndex.createAllEmptyIndex(rowCount) : gvi);
                    }
                    writer.save();
                } finally {
                    writer.clear();
                }
            }
        } finally {
            // The direct connection is released even when writing fails.
            if (connection != null) {
                connection.release();
            }
        }
        // Written after the data, so the stored version matches the relations this index was built
        // from.
        writeVersion(indexFile, cfk.getFieldName(), CubeUtils.createRelationVersionValue(loader, relations));
        BILogManager.getInstance().info_relation(cfk, System.currentTimeMillis() - start);
    }

    /**
     * 每个值在目标表行上的索引，没有这个值时为null
     */
    public GroupValueIndex[] getIndices(BITableRelation[] relations, int col, Object[] values) {
        Object group = loadGroup(relations, col);
        GroupValueIndex[] result = new GroupValueIndex[values.length];
        if (group instanceof CubeIndexGetter) {
            CubeIndexGetter getter = (CubeIndexGetter) group;
            for (int i = 0; i < values.length; i++) {
                // createKey(1) gives a typed one-element array, whose element type shows whether
                // the getter holds strings or doubles.
                Object[] key = getter.createKey(1);
                // Any Number becomes a Double for number groups, so an Integer 5 finds the key
                // 5.0.
                Object v = values[i] instanceof Number && key instanceof Double[] ? Double.valueOf(((Number) values[i]).doubleValue()) : values[i];
                // A null value or one whose class does not match the key type leaves that result
                // null.
                if (key.getClass().getComponentType().isInstance(v)) {
                    key[0] = v;
                    result[i] = (GroupValueIndex) getter.get(key)[0];
                }
            }
        }
        return result;
    }

    public GroupValueIndex[] getIndices(int col, Object[] values) {
        return getIndices(null, col, values);
    }

    private static boolean inGroup(NumberGroup.GroupInfo info, double v) {
        // Each bound is inclusive or exclusive according to its flag. For example, an open min of
        // 0 and a closed max of 10 take 10 but not 0.
        return (info.getCloseMin() ? v >= info.getMin() : v > info.getMin()) && (info.getCloseMax() ? v <= info.getMax() : v < info.getMax());
    }

    public GroupValueIndex createGroupedIndex(BITableRelation[] relations, int col, NumberGroup.GroupInfo info) {
        // Cached in the same groups map as loadGroup, under a NumberFieldKey built from the group
        // info and relations.
        List<Object> key = Arrays.<Object>asList(col, new NumberFieldKey(info, relations));
        // The lock covers only the lookup and the store, not the build; createGroupedMap's call to
        // loadGroup takes the lock itself.
        synchronized (this) {
            Object gvi = groups.get(key);
            if (gvi != null) {
                return (GroupValueIndex) gvi;
            }
        }
        GroupValueIndex gvi = createGroupedMap(relations, col, new NumberGroup.GroupInfo[]{info}, 0).get(info.getName());
        synchronized (this) {
            groups.put(key, gvi);
        }
        return gvi;
    }

    /**
     * 数字分组名到行索引，按分组的顺序；没有行的分组是空索引
     */
    public Map<String, GroupValueIndex> createGroupedMap(BITableRelation[] relations, int col, NumberGroup.GroupInfo[] infos, int totalRowCount) {
        CubeIndexGetter getter = (CubeIndexGetter) loadGroup(relations, col);
        GroupValueIndex[] result = new GroupValueIndex[infos.length];
        long rows = totalRowCount;
        // Every group value is tested against every range, and a value in several ranges adds its
        // rows to each by OR. For example, value 5 with ranges [0,10] and (4,6) goes into both.
        for (int i = 0, len = getter.size(); i < len; i++) {
            double v = ((Number) getter.getKey(i)).doubleValue();
            for (int j = 0; j < infos.length; j++) {
                if (inGroup(infos[j], v)) {
                    GroupValueIndex gvi = getter.getGroupValueIndex(i);
                    result[j] = result[j] == null ? gvi : result[j].OR(gvi);
                    rows = gvi.getRowCount();
                }
            }
        }
        // rows holds the row count of the last matching group's index, or totalRowCount if none
        // matched. When it is not positive, it falls back to this table's rows, or to the last
        // relation's foreign-key table rows when linked.
        if (rows <= 0) {
            rows = relations == null || relations.length == 0 ? getRowCount()
                    : CubeIndexLoader.getInstance().getTableIndex(relations[relations.length - 1].getForeignKey().createKey()).getRowCount();
        }
        Map<String, GroupValueIndex> map = new LinkedHashMap<String, GroupValueIndex>();
        for (int j = 0; j < infos.length; j++) {
            // Ranges with no matching value get an all-empty index of that size, and the
            // LinkedHashMap keeps the order of infos.
            map.put(infos[j].getName(), result[j] == null ? LargeGroupValueIndex.createAllEmptyIndex(rows) : result[j]);
        }
        return map;
    }

    public synchronized void release() {
        // Closes every cached column reader and every opened group list, then empties the caches.
        // Cached groups are dropped too, because their readers are now closed.
        for (NIOReader reader : readers.values()) {
            reader.clear();
        }
        readers.clear();
        for (Object o : opened) {
            // Entries in opened are closed through NIO or one of the sorted list types, whichever
            // they are.
            if (o instanceof NIO) {
                ((NIO) o).clear();
            } else if (o instanceof SortNIOReadStringList) {
                ((SortNIOReadStringList) o).clear();
            } else if (o instanceof SortNIOReadDoubleList) {
                ((SortNIOReadDoubleList) o).clear();
            }
        }
        opened.clear();
        groups.clear();
    }
}
