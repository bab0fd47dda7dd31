package com.fr.bi.cube.engine.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.List;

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
        if (buffer != null) {
            buffer.force();
            doClean(buffer);
        }
    }

    /**
     * 通过buffer的cleaner立即释放映射；不能访问时留给垃圾回收
     */
    public static void doClean(MappedByteBuffer buffer) {
        if (buffer == null) {
            return;
        }
        try {
            Method getCleanerMethod = buffer.getClass().getMethod("cleaner");
            getCleanerMethod.setAccessible(true);
            Object cleaner = getCleanerMethod.invoke(buffer);
            if (cleaner != null) {
                Method clean = cleaner.getClass().getMethod("clean");
                clean.setAccessible(true);
                clean.invoke(cleaner);
            }
        } catch (Exception ignore) {
        }
    }
}
