/*
 * Sorts and de-duplicates a column's values externally. Rows are grouped into parts by row index
 * >> singlePartStep, and each part's values gather in sortSet. That set is written as a sorted
 * temporary file whenever a row from a different part arrives. saveAndCreateMergeValue flushes the
 * last part and merges all part files into cacheFile. Subclasses supply the typed readers, writers
 * and comparator, and groups records how many values each part file holds, which bounds the reads
 * during the merge.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.newio.NIOReader;
import com.fr.bi.cube.engine.newio.NIOWriter;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.File;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * 外部排序类
 */
public abstract class SortNIOWriteList<T> {
    /**
     * 分块数
     */
    protected int parts;

    /**
     * 每块写入的值个数
     */
    protected int[] groups;

    /**
     * 当前块的排序值集合
     */
    protected Set<T> sortSet;

    /**
     * 当前块号
     */
    protected int currentIndex = 0;

    protected int singlePartStep;

    protected File cacheFile;

    public SortNIOWriteList(File cacheFile, long size) {
        // With a step of 20, each part covers 2^20 = 1,048,576 rows; for example, row 3,000,000
        // falls in part 2.
        this.singlePartStep = 20;
        this.parts = CubeUtils.createFilePartsValue(size, singlePartStep);
        this.groups = new int[parts];
        Arrays.fill(groups, 0);
        currentIndex = 0;
        this.cacheFile = cacheFile;
    }

    protected abstract void saveToPartFile();

    protected abstract int mergeFiles();

    protected abstract void readTempValue(LinkedList<T> tempList, int arraySize, int[] arrayIndex, int index,
                                          NIOReader reader);

    /**
     * K-way merge of the sorted part files. A value equal to the last one written (from another
     * part) is dropped. Returns the number of values written.
     */
    protected int writeData(int parts, int[] groups, Comparator<T> comparator, NIOWriter writer, NIOReader[] readers) {
        T last = null, other = null, written = null;
        int totalIndex = 0;
        int[] arrayIndex = new int[parts];
        LinkedList<T>[] list = new LinkedList[parts];
        for (int i = 0; i < parts; i++) {
            list[i] = new LinkedList<T>();
        }
        // Each part's buffer holds up to 2^20 / parts values, so all buffers together stay near
        // one part's size; for example, 4 parts read 262,144 values at a time.
        int groupSize = (int) ((1L << singlePartStep) / parts);
        for (int i = 0; i < parts; i++) {
            readTempValue(list[i], groupSize, arrayIndex, i, readers[i]);
        }
        do {
            last = null;
            int index = -1;
            for (int i = 0; i < parts; i++) {
                // A buffer is refilled only once it is drained and while its file still has unread
                // values.
                if (list[i].isEmpty() && arrayIndex[i] < groups[i]) {
                    readTempValue(list[i], groupSize, arrayIndex, i, readers[i]);
                }
                //如果组内有内容
                if (!list[i].isEmpty()) {
                    //获取第一个值
                    other = list[i].getFirst();
                    if (last == null) {
                        index = i;
                        last = other;
                    } else if (comparator.compare(last, other) > 0) {
                        index = i;
                        last = other;
                    }
                }
            }
            // No buffer has a value left, so every part has been fully merged.
            if (index == -1) {
                return totalIndex;
            }
            T value = list[index].removeFirst();
            // totalIndex == 0 lets the first value through while written is still null.
            if (totalIndex == 0 || comparator.compare(written, value) != 0) {
                writer.add(totalIndex++, written = value);
            }
        } while (true);
    }

    public int saveAndCreateMergeValue() {
        saveToPartFile();
        return mergeFiles();
    }

    /**
     * Rows of one part should arrive together: each change of part number flushes sortSet to the
     * current part's file before switching, while the first rows of part 0 trigger no flush.
     */
    protected void initIndex(int index) {
        if (index != currentIndex) {
            saveToPartFile();
            changeToNextIndex(index);
        }
    }

    private void changeToNextIndex(int index) {
        this.currentIndex = index;
    }

    /**
     * 分块临时文件路径
     */
    protected File createFilePath(int index) {
        return new File(cacheFile.getAbsolutePath() + "_temp" + ".part" + index);
    }

    /**
     * Total number of values written across all part files.
     */
    protected int size() {
        int ret = 0;
        for (int i = 0; i < groups.length; i++) {
            ret += groups[i];
        }
        return ret;
    }


    protected File initFile() {
        return createFilePath(currentIndex);
    }

    protected void saveToPartFile(NIOWriter writer) {
        Iterator<T> it = sortSet.iterator();
        int count = 0;
        int size = sortSet.size();
        // The part's count is recorded before draining, and the iterator removes each value as it
        // is written.
        groups[currentIndex] = size;
        while (it.hasNext()) {
            writer.add(count++, it.next());
            it.remove();
        }
        writer.clear();
        sortSet.clear();
    }

}
