package com.fr.bi.cube.engine.io;

import com.fr.base.FRContext;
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
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * cube的工具方法
 */
public class CubeUtils {

    private static final String[] WEEK_STRINGS = {"日", "一", "二", "三", "四", "五", "六"};

    private CubeUtils() {
    }

    /**
     * size个值按每块2^step个分成几块，至少一块
     */
    public static int createFilePartsValue(long size, int step) {
        return (int) Math.max(1, (size + (1L << step) - 1) >> step);
    }

    /**
     * Calendar.DAY_OF_WEEK（1为星期日）对应的中文
     */
    public static String getWeekString(int week) {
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

    public static void doClean(MappedByteBuffer buffer) {
        MappedByteBufferList.un_map(buffer);
    }

    /**
     * 由每行所在的组号（-1为不在任何组）生成每组的GroupValueIndex
     */
    public static GroupValueIndex[] createGroupVauleIndexBySimpleIndex(int groupCount, IntList groupOfRow, long rowCount) {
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
            result[i] = LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, rows[i].toArray());
            rows[i] = null;
        }
        return result;
    }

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
     * 在计算线程池里执行全部任务（跳过null）并等待完成
     */
    public static <T> List<Future<T>> invokeCalculatorThreads(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return invoke(CALCULATOR_POOL, tasks);
    }

    /**
     * Cube所在目录：环境目录下的cube
     */
    public static String createBasePath() {
        return new File(FRContext.getCurrentEnv().getPath(), "cube").getAbsolutePath();
    }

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
        return createTablePath(createBasePath() + "_temp", dbName, schema, tableName, dbLink);
    }

    /**
     * 把from目录合并到to目录：同名文件被替换，其他文件保留，最后删除from
     */
    public static void moveFile(String from, String to) throws Exception {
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
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * 两个集合的交集
     */
    public static Set andSet(Set a, Set b) {
        Set set = new HashSet(a);
        set.retainAll(b);
        return set;
    }

    /**
     * getWeekString的反查，不认识的为-1
     */
    public static int getWeekValue(String week) {
        for (int i = 0; i < WEEK_STRINGS.length; i++) {
            if (WEEK_STRINGS[i].equals(week)) {
                return i + 1;
            }
        }
        return -1;
    }
}
