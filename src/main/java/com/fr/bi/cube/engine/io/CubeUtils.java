package com.fr.bi.cube.engine.io;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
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
}
