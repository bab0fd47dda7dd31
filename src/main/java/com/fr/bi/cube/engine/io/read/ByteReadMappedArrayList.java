/*
 * Reads single bytes from a logical array split into page-sized memory-mapped windows, which are
 * in turn spread over several file parts. Each get turns the row into a page index. When the page
 * changes, initBuffer works out which file part holds it and has initFile open that part, either
 * the base file or the base path with "_" and the part number appended. It then maps one read-only
 * window over the page. The channel, the mapping and the cached page and part indexes are shared
 * state, so clear must run to release the channel and the mapping.
 */
package com.fr.bi.cube.engine.io.read;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.newio.write.ByteNIOWriter;
import com.fr.bi.cube.engine.newio.NIOReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * MemoryMapped形式的文件读取
 */
public class ByteReadMappedArrayList implements NIOReader<Byte> {
    private FileChannel fc;
    private MappedByteBuffer buffer;
    /**
     * Both cached indexes start at -1, which no page or part index of a non-negative row can
     * equal, so the first get always opens a file and maps a page.
     */
    private long currentIndex = -1;
    private File baseFile;

    private long currentFileIndex = -1;

    public ByteReadMappedArrayList(File file) {
        this.baseFile = file;
    }

    /**
     * 获取第row个byte值
     *
     * @param row 行号
     * @return byte值
     */
    public synchronized Byte get(final long row) {
        initBuffer(row);
        return buffer.get((int) (row & ByteNIOWriter.PAGE_MODE_TO_AND_VALUE));
    }

    /**
     * 释放资源
     */
    public void clear() {
        try {
            if (fc != null) {
                fc.close();
                fc = null;
            }
        } catch (IOException ignore) {

        }
        if (buffer != null) {
            CubeUtils.doClean(buffer);
            buffer = null;
        }
    }

    private void initBuffer(final long row) {
        long currentIndex = row >> ByteNIOWriter.PAGE_STEP;
        if (currentIndex != this.currentIndex) {
            long currentFileIndex = currentIndex >> ByteNIOWriter.MAX_SINGLE_FILE_PART_SIZE;
            initFile(currentFileIndex);
            try {
                if (buffer != null) {
                    CubeUtils.doClean(buffer);
                    buffer = null;
                }
                // The map position is the page's start relative to the start of its own file part,
                // not to the whole logical array. A short last page is mapped as far as the file
                // goes.
                long position = (currentIndex << ByteNIOWriter.PAGE_STEP)
                        - (currentFileIndex << ByteNIOWriter.MAX_SINGLE_FILE_PART_MOVE_ALL);
                buffer = fc.map(FileChannel.MapMode.READ_ONLY, position,
                        Math.min(ByteNIOWriter.PAGE_SIZE, fc.size() - position));
            } catch (IOException ignore) {

            }
            this.currentIndex = currentIndex;
        }
    }

    private void initFile(long currentFileIndex) {
        if (currentFileIndex != this.currentFileIndex) {
            RandomAccessFile memoryMappedFile = null;
            File file;
            if (currentFileIndex == 0) {
                file = this.baseFile;
            } else {
                file = new File(this.baseFile.getAbsolutePath() + "_" + currentFileIndex);
            }
            // Closing the previous part also unmaps its page, so initBuffer always maps afresh
            // after a part switch.
            clear();
            try {
                memoryMappedFile = new RandomAccessFile(file, "r");
                fc = memoryMappedFile.getChannel();

            } catch (FileNotFoundException ignore) {
            }
            this.currentFileIndex = currentFileIndex;
        }
    }

    public void delete() {
        clear();
    }
}
