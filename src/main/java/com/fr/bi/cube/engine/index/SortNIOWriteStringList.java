/*
 * Runs the external sort for string columns, passing columnLength to every StringReadMappedList
 * and StringWriteMappedList it opens. The same ASC_STRING_CC comparator orders each part's TreeSet
 * and the merge, so the part files and the merged output agree on order and on which strings count
 * as duplicates.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.StringWriteMappedList;
import com.fr.bi.cube.engine.newio.NIOReader;
import com.fr.bi.data.BIConstant;

import java.io.File;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.TreeSet;

public class SortNIOWriteStringList extends SortNIOWriteList<String> {

    private int columnLength;

    public SortNIOWriteStringList(File cacheFile, long size, int columnLength) {
        super(cacheFile, size);
        this.columnLength = columnLength;
        sortSet = new TreeSet<String>(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
    }

    public void add(int index, String value) {
        initIndex(index >> singlePartStep);
        // Duplicates within a part collapse in the TreeSet; duplicates across parts are removed
        // during the merge.
        sortSet.add(value);
    }

    protected int mergeFiles() {
        StringReadMappedList[] readers = new StringReadMappedList[parts];
        File[] files = new File[parts];
        for (int i = 0; i < parts; i++) {
            // Empty parts get no reader; their count of 0 keeps writeData from reading them.
            if (groups[i] > 0) {
                files[i] = createFilePath(i);
                readers[i] = new StringReadMappedList(files[i], columnLength);
            }
        }

        StringWriteMappedList writer = new StringWriteMappedList(cacheFile, columnLength);

        Comparator comparator = BIConstant.COMPARATOR.STRING.ASC_STRING_CC;

        int index = writeData(parts, groups, comparator, writer, readers);
        writer.clear();
        for (int i = 0; i < parts; i++) {
            if (readers[i] != null) {
                // Each part's temporary file is deleted once the merged file has been written.
                readers[i].delete();
            }
        }
        return index;
    }

    protected void readTempValue(LinkedList<String> tempList, int arraySize, int[] arrayIndex, int index,
                                 NIOReader reader) {
        // The end is capped at the part's count. For example, a part of 10 values with 4 already
        // read and arraySize 8 reads values 4 to 9 and leaves arrayIndex at 10.
        int endIndex = arrayIndex[index] + arraySize > groups[index] ? groups[index] : arrayIndex[index] + arraySize;
        for (int i = arrayIndex[index]; i < endIndex; i++) {
            tempList.add(((StringReadMappedList) reader).get(i));
        }
        arrayIndex[index] = endIndex;
    }

    protected void saveToPartFile() {
        File file = initFile();
        saveToPartFile(new StringWriteMappedList(file, columnLength));
    }

}
