/*
 * Static helpers for the cube engine. They split row counts into file parts, read text files and
 * build per-group row indexes. They run batches of tasks on two daemon thread pools and lay out
 * table folders under the environment's cube directory. They also search import relations for
 * table-to-table paths and compute date keys relative to today. The only shared state is the two
 * pools and the table set stored by setOneTableGenerateSet and read by
 * containsTableByOneTableGenerate. Paths from createNewRelationList feed
 * createRelationVersionValue, whose hash changes when a relation on the path or a table's version
 * changes.
 */
package com.fr.bi.cube.engine.io;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.index.SingleRowTraversalAction;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeTILoader;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.report.data.BITargetAndDimension;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * cube的工具方法
 */
public class CubeUtils {

    /**
     * Index 0 is Sunday, so getWeekString and getWeekValue map Calendar.DAY_OF_WEEK 1..7 to
     * indexes 0..6 and back.
     */
    private static final String[] WEEK_STRINGS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * setOneTableGenerateSet replaces this reference rather than copying into it; it starts empty,
     * so containsTableByOneTableGenerate is false until a set is stored.
     */
    private static Set<BITableKey> oneTableGenerateSet = new HashSet<BITableKey>();

    private CubeUtils() {
    }

    /**
     * size个值按每块2^step个分成几块，至少一块
     */
    public static int createFilePartsValue(long size, int step) {
        // Ceiling division by 2^step, because adding 2^step-1 before the shift rounds up. Example:
        // size 1000, step 8 gives (1000+255)>>8 = 4; size 0 gives 0, which max raises to 1.
        return (int) Math.max(1, (size + (1L << step) - 1) >> step);
    }

    /**
     * Calendar.DAY_OF_WEEK（1为星期日）对应的中文
     */
    public static String getWeekString(int week) {
        // Adding 6 before %7 keeps the index non-negative for inputs 1..7: 1 (Sunday) gives 0, 7
        // (Saturday) gives 6.
        return WEEK_STRINGS[(week + 6) % 7];
    }

    /**
     * 按行读取文件，文件不存在时返回空的list
     */
    public static List<String> readFileByLines(File file) {
        List<String> lines = new ArrayList<String>();
        if (!file.exists()) {
            return lines;
        }
        BufferedReader reader = null;
        try {
            // Decodes as UTF-8 whatever the platform default is; read errors are rethrown
            // unchecked, and close errors are swallowed so they don't replace the lines already
            // read.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
        return lines;
    }

    /**
     * 写回磁盘并释放映射
     */
    public static void un_map(MappedByteBuffer buffer) {
        MappedByteBufferList.un_map(buffer);
    }

    /**
     * Does the same as un_map; AbstractNIOReader calls this name when it drops its read-only page.
     */
    public static void doClean(MappedByteBuffer buffer) {
        MappedByteBufferList.un_map(buffer);
    }

    /**
     * 由每行所在的组号（-1为不在任何组）生成每组的GroupValueIndex
     */
    public static GroupValueIndex[] createGroupValueIndexBySimpleIndex(int groupCount, IntList groupOfRow, long rowCount) {
        // Row numbers are collected per group in row order, so every array handed to
        // LargeGroupValueIndex is ascending. groupOfRow must cover rowCount rows with values below
        // groupCount. Example: groups [0,-1,0,1] with groupCount 2 give group 0 rows {0,2} and
        // group 1 row {3}; row 1 is in no group.
        IntList[] rows = new IntList[groupCount];
        for (int i = 0; i < groupCount; i++) {
            rows[i] = new IntList();
        }
        for (int row = 0; row < rowCount; row++) {
            int group = groupOfRow.get(row);
            if (group >= 0) {
                rows[group].add(row);
            }
        }
        GroupValueIndex[] result = new GroupValueIndex[groupCount];
        for (int i = 0; i < groupCount; i++) {
            result[i] = LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, rows[i].toArray());
            // Drops each temporary list once it is converted, so its memory can be reclaimed while
            // later groups are built.
            rows[i] = null;
        }
        return result;
    }

    /**
     * Cached pools create threads on demand; daemon threads let the JVM exit while idle workers
     * remain.
     */
    private static ExecutorService createPool() {
        return Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }
        });
    }

    private static final ExecutorService CUBE_POOL = createPool();
    private static final ExecutorService CALCULATOR_POOL = createPool();

    /**
     * invokeAll blocks until every non-null task has finished, so all returned futures are done;
     * their order follows the filtered list, not the input when the input held nulls.
     */
    private static <T> List<Future<T>> invoke(ExecutorService pool, Collection<? extends Callable<T>> tasks) throws InterruptedException {
        List<Callable<T>> list = new ArrayList<Callable<T>>();
        for (Callable<T> task : tasks) {
            if (task != null) {
                list.add(task);
            }
        }
        return pool.invokeAll(list);
    }

    /**
     * 在生成Cube的线程池里执行全部任务并等待完成
     */
    public static <T> List<Future<T>> invokeCubeThreads(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return invoke(CUBE_POOL, tasks);
    }

    /**
     * 在计算线程池里执行全部任务（跳过null）并等待完成；失败的任务记入日志
     */
    public static <T> List<Future<T>> invokeCalculatorThreads(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        // get on each completed future only surfaces failures: each ExecutionException's cause is
        // logged and the loop goes on, so one failed task does not stop the rest from being
        // returned.
        List<Future<T>> results = invoke(CALCULATOR_POOL, tasks);
        for (Future<T> result : results) {
            try {
                result.get();
            } catch (ExecutionException e) {
                FRContext.getLogger().error(e.getCause().getMessage(), e.getCause());
            }
        }
        return results;
    }

    /**
     * Cube所在目录：环境目录下的cube
     */
    public static String createBasePath() {
        // Resolved on every call from the current environment, so it follows a change of
        // environment.
        return new File(FRContext.getCurrentEnv().getPath(), "cube").getAbsolutePath();
    }

    /**
     * Upper-casing before URL-encoding makes names that differ only by case share a folder, and
     * characters such as the path separator become %-escapes; a null name becomes the literal
     * "null".
     */
    private static String encode(String name) {
        try {
            return URLEncoder.encode(name == null ? "null" : name.toUpperCase(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return name;
        }
    }

    private static String createTablePath(String base, String dbName, String schema, String tableName, String dbLink) {
        return base + File.separator + encode(dbName) + File.separator + encode(schema) + File.separator + encode(tableName)
                + (dbLink == null ? "" : "@" + encode(dbLink));
    }

    public static String createTablePath(String dbName, String schema, String tableName, String dbLink) {
        return createTablePath(createBasePath(), dbName, schema, tableName, dbLink);
    }

    /**
     * 与createTablePath相同的相对路径，在临时目录下
     */
    public static String createTableTempPath(String dbName, String schema, String tableName, String dbLink) {
        // Builds the same tree under the sibling folder "cube_temp", so moveFile can later merge
        // it into the real one.
        return createTablePath(createBasePath() + "_temp", dbName, schema, tableName, dbLink);
    }

    /**
     * 把from目录合并到to目录：同名文件被替换，其他文件保留，最后删除from
     */
    public static void moveFile(String from, String to) throws Exception {
        // Recurses into subdirectories, so nested folders are merged rather than replaced; once
        // all children have moved out, source is empty and delete can remove it.
        File source = new File(from);
        File target = new File(to);
        target.mkdirs();
        File[] files = source.listFiles();
        if (files != null) {
            for (File file : files) {
                File dest = new File(target, file.getName());
                if (file.isDirectory()) {
                    moveFile(file.getAbsolutePath(), dest.getAbsolutePath());
                } else {
                    Files.move(file.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        source.delete();
    }

    public static void copyTo(File from, File to) throws Exception {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Depth-first, because File.delete removes only empty directories; listFiles is null for a
     * plain file, which is then deleted directly.
     */
    public static void deleteFolder(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFolder(child);
            }
        }
        file.delete();
    }

    public static int hashCode(Object[] array) {
        return Arrays.hashCode(array);
    }

    public static boolean stringEqualsIgnoreCase(String a, String b) {
        // Two nulls compare equal; a null and a non-null do not.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * 两个集合的交集
     */
    public static Set andSet(Set a, Set b) {
        // Works on a copy of a, so neither argument changes.
        Set set = new HashSet(a);
        set.retainAll(b);
        return set;
    }

    /**
     * getWeekString的反查，不认识的为-1
     */
    public static int getWeekValue(String week) {
        // Returns the Calendar.DAY_OF_WEEK value: "日" gives 1, "六" gives 7.
        for (int i = 0; i < WEEK_STRINGS.length; i++) {
            if (WEEK_STRINGS[i].equals(week)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * 单表生成时参与的表
     */
    public static void setOneTableGenerateSet(Set<BITableKey> set) {
        oneTableGenerateSet = set;
    }

    public static boolean containsTableByOneTableGenerate(BITableKey table) {
        return oneTableGenerateSet.contains(table);
    }

    /**
     * 表在某个分析用的业务包里
     */
    public static boolean containsTable(BITableKey table) {
        // True when the cube manager lists at least one package name for the table.
        return CubeManager.getCubeManager().getPackageNameIterator(table).hasNext();
    }

    /**
     * 从columnTable的表沿关联（主键到外键）到target的所有路径；同一张表或没有路径时为null
     */
    public static BITableRelation[][] createNewRelationList(BITableKey target, BITableKey columnTable) {
        List<BITableRelation[]> paths = new ArrayList<BITableRelation[]>();
        // visited starts with the source table, so no path loops back through it; this is also why
        // a target equal to the source yields null.
        findRelationPaths(columnTable, target, new ArrayList<BITableRelation>(), new HashSet<BITableKey>(Collections.singleton(columnTable)), paths);
        return paths.isEmpty() ? null : paths.toArray(new BITableRelation[paths.size()][]);
    }

    /**
     * 列到target的所有路径；列在target表上时是一条空路径
     */
    public static BITableRelation[][] createNewRelationList(ColumnKey column, BITableKey target) {
        // A column on the target table gets one empty path, meaning a direct connection, instead
        // of the null the search would return.
        return column.createKey().equals(target) ? new BITableRelation[][]{new BITableRelation[0]} : createNewRelationList(target, column.createKey());
    }

    /**
     * Depth-first search over simple paths: each relation steps to its foreign-key table, and a
     * table already on the current path is skipped. After a branch is explored its relation and
     * table are popped, so other paths may still pass through that table. The search does not go
     * past target. Example: A→B→C and A→C give two paths to C.
     */
    private static void findRelationPaths(BITableKey current, BITableKey target, List<BITableRelation> path, Set<BITableKey> visited, List<BITableRelation[]> paths) {
        Iterator<BITableRelation> it = BIConnectionManager.getInstance().getImportConnectionIterator(current);
        while (it.hasNext()) {
            BITableRelation relation = it.next();
            BITableKey next = relation.getForeignKey().createKey();
            if (!visited.add(next)) {
                continue;
            }
            path.add(relation);
            if (next.equals(target)) {
                paths.add(path.toArray(new BITableRelation[path.size()]));
            } else {
                findRelationPaths(next, target, path, visited, paths);
            }
            path.remove(path.size() - 1);
            visited.remove(next);
        }
    }

    /**
     * 关联路径和路径上各表版本的hash，表或关联变了就不同
     */
    public static int createRelationVersionValue(CubeTILoader loader, BITableRelation[] relations) {
        // Folds both end tables' versions into the relation array's hash with the multiplier 31,
        // so rebuilding either table changes the value even when the relations stay the same.
        int result = Arrays.hashCode(relations);
        for (BITableRelation relation : relations) {
            result = 31 * result + tableVersion(loader, relation.getPrimaryKey().createKey());
            result = 31 * result + tableVersion(loader, relation.getForeignKey().createKey());
        }
        return result;
    }

    private static int tableVersion(CubeTILoader loader, BITableKey key) {
        BITableIndex index = loader.getTableIndex(key);
        // A missing index counts as version 0; the long is folded to an int by XORing its two
        // halves, as Long.hashCode does.
        long version = index == null ? 0 : index.getTableVersion();
        return (int) (version ^ (version >>> 32));
    }

    public static DirectTableConnection createDirectTableConnection(CubeTILoader loader, List<BITableRelation> relations) throws Exception {
        return new DirectTableConnection(loader, relations);
    }

    public static GroupValueIndex getConnectionIndex(GroupValueIndex gvi, DirectTableConnection connection) {
        // With a null index or no connection, gvi is returned unchanged.
        return gvi == null || connection == null ? gvi : connection.getConnectionIndex(gvi);
    }

    /**
     * gvi各行主键值在关联表上的行合在一起，没有时为null
     */
    public static GroupValueIndex getConnectionIndex(GroupValueIndex gvi, final BITableIndex tableIndex, final int primaryField, CubeCollectionGetter linked, long rowCount) {
        if (gvi == null) {
            return null;
        }
        // Holds the distinct non-null primary values of the selected rows in first-seen order, so
        // each key is looked up once.
        final Set values = new LinkedHashSet();
        gvi.Traversal(new SingleRowTraversalAction() {
            public void actionPerformed(int row) {
                Object value = tableIndex.getRow(primaryField, row);
                if (value != null) {
                    values.add(value);
                }
            }
        });
        // createKey supplies an array of the getter's key type, sized to the values; toArray then
        // fills it.
        Object[] keys = linked.createKey(values.size());
        values.toArray(keys);
        Object[] found = linked.get(keys);
        // ORs together every index found; if no key matches, the result stays null.
        GroupValueIndex result = null;
        for (Object o : found) {
            if (o != null) {
                result = result == null ? (GroupValueIndex) o : result.OR((GroupValueIndex) o);
            }
        }
        return result;
    }

    /**
     * 年、季(1-4)、月(0-11)、星期(Calendar.DAY_OF_WEEK)、日
     */
    public static DateKey getDayKeyFromTimeInMillis(long time) {
        // Uses the default time zone and locale.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return getDayKey(c);
    }

    public static DateKey getTodayAccurateToDay() {
        return getDayKeyFromTimeInMillis(System.currentTimeMillis());
    }

    private static DateKey getDayKey(Calendar c) {
        DateKey key = new DateKey();
        key.set(0, c.get(Calendar.YEAR));
        // The quarter comes from the 0-based month: month 4 (May) gives 4/3+1 = 2. Slot 2 keeps
        // the month 0-based.
        key.set(1, c.get(Calendar.MONTH) / 3 + 1);
        key.set(2, c.get(Calendar.MONTH));
        key.set(3, c.get(Calendar.DAY_OF_WEEK));
        key.set(4, c.get(Calendar.DAY_OF_MONTH));
        return key;
    }

    /**
     * 今天移动number个unit（0年，1季，2月，3周，4日）；type为0时是那一天，1是那一段的第一天，2是最后一天
     */
    public static DateKey getDayKeyFromVarible(int number, int unit, int type) {
        Calendar c = Calendar.getInstance();
        // Indexed by unit. Quarters use MONTH with number*3, so number -1 with unit 1 moves back
        // three months.
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.MONTH, Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_MONTH};
        c.add(fields[unit], unit == 1 ? number * 3 : number);
        // Days (unit 4) have no enclosing period, so type is ignored for them.
        if (type != 0 && unit != 4) {
            if (unit == 3) {
                // The week starts on the calendar's locale-dependent first day of the week.
                c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            } else {
                c.set(Calendar.DAY_OF_MONTH, 1);
                // A year snaps to January, a quarter to its first month (month 7 gives 7/3*3 = 6,
                // July), and a month keeps its own month.
                c.set(Calendar.MONTH, unit == 0 ? 0 : unit == 1 ? c.get(Calendar.MONTH) / 3 * 3 : c.get(Calendar.MONTH));
            }
            if (type == 2) {
                // To reach the period's last day, move to the start of the next year, quarter,
                // month or week, then back one day. Example: July 1 of a quarter becomes October
                // 1, then September 30.
                c.add(fields[unit], unit == 1 ? 3 : 1);
                c.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        return getDayKey(c);
    }

    public static DateKey getDayKeyFromVarible(int unit, int type) {
        // Zero offset, so this gives the current period.
        return getDayKeyFromVarible(0, unit, type);
    }

    /**
     * Links prev to next only when prev exists, so callers may pass null for the first node.
     */
    public static void setSibing(Node prev, Node next) {
        if (prev != null) {
            prev.setSibling(next);
        }
    }

    public static <T extends BITargetAndDimension> T getTargetByName(String name, T[] targets) {
        if (targets != null) {
            for (T target : targets) {
                // Returns the first exact name match; null entries and a null name never match.
                if (target != null && name != null && name.equals(target.getName())) {
                    return target;
                }
            }
        }
        return null;
    }

    /**
     * 最近修改的在前
     */
    public static void sortByModifyTime(List<BIReportNode> nodes) {
        Collections.sort(nodes, new Comparator<BIReportNode>() {
            public int compare(BIReportNode a, BIReportNode b) {
                // The arguments are swapped to sort in descending order; every node needs a
                // non-null modify time.
                return b.getLastModifyTime().compareTo(a.getLastModifyTime());
            }
        });
    }
}
