/*
 * Sorts and de-duplicates a column's double values through the part files and k-way merge of
 * SortNIOWriteList. add collects values for the current part in a TreeSet, and mergeFiles opens
 * one DoubleNIOReader per non-empty part and writes the merged values in ascending Comparable
 * order through a DoubleNIOWriter into cacheFile. readTempValue fills the merge buffers from those
 * readers.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.newio.NIOReader;
import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;
import com.fr.bi.cube.engine.newio.write.DoubleNIOWriter;
import com.fr.bi.data.BIConstant;

import java.io.File;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.TreeSet;

public class SortNIOWriteDoubleList extends SortNIOWriteList<Double> {

    public SortNIOWriteDoubleList(File cacheFile, long size) {
        super(cacheFile, size);
        sortSet = new TreeSet<Double>();
    }

    public void add(int index, double value) {
        initIndex(index >> singlePartStep);
        // NaN values are not collected, so they never appear in the merged file.
        if (!Double.isNaN(value)) {
            sortSet.add(new Double(value));
        }
    }

    protected int mergeFiles() {
        DoubleNIOReader[] readers = new DoubleNIOReader[parts];
        File[] files = new File[parts];
        for (int i = 0; i < parts; i++) {
            // Parts holding no values get no reader; writeData never reads from them because their
            // count is 0.
            if (groups[i] > 0) {
                files[i] = createFilePath(i);
                readers[i] = new DoubleNIOReader(files[i]);
            }
        }

        DoubleNIOWriter writer = new DoubleNIOWriter(cacheFile);
        Comparator comparator = BIConstant.COMPARATOR.COMPARABLE.ASC;
        int index = writeData(parts, groups, comparator, writer, readers);
        writer.clear();
        // Once merging is done, each part reader is released and its temporary file deleted.
        for (int i = 0; i < parts; i++) {
            if (readers[i] != null) {
                readers[i].clear();
                readers[i].delete();
            }
        }
        return index;
    }

    protected void readTempValue(LinkedList<Double> dlist, int groupSize, int[] arrayIndex, int list_index, NIOReader reader) {
        int tempIndex = arrayIndex[list_index] + groupSize > groups[list_index] ? groups[list_index] : arrayIndex[list_index] + groupSize;
        for (int j = arrayIndex[list_index]; j < tempIndex; j++) {
            dlist.add(new Double((((DoubleNIOReader) reader).get(j)).doubleValue()));
        }
        arrayIndex[list_index] = tempIndex;
    }

    protected void saveToPartFile() {
        File file = initFile();
        saveToPartFile(new DoubleNIOWriter(file));
    }

}
