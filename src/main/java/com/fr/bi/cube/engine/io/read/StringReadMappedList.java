/*
 * Reads strings stored in fixed-width, zero-padded byte slots, one slot per row, decodes them as
 * GBK, and keeps the last row read and its value for a repeated lookup.
 */
package com.fr.bi.cube.engine.io.read;

import com.fr.bi.cube.engine.newio.NIOReader;
import com.fr.bi.cube.engine.newio.read.ByteNIOReader;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * MemoryMapped形式的字符串文件读取
 */
public class StringReadMappedList implements NIOReader<String> {
    private int columnLength;
    private ByteNIOReader byteMappedList;

    private transient long tempRow = -1;
    private transient String tempValue;

    public StringReadMappedList(File file, int columnLength) {
        // The slot width in bytes is twice the given length; for example a length of 10 gives
        // 20-byte slots, so row 3 starts at byte 60.
        this.columnLength = columnLength << 1;
        this.byteMappedList = new ByteNIOReader(file);
    }

    /**
     * 获取第row个String值
     *
     * @param row 行号
     * @return 值
     */
    public String get(final long row) {
        // A repeat of the previous row returns the cached String without rereading; the cache
        // holds one entry.
        if (row == this.tempRow) {
            return tempValue;
        }
        int i = 0;
        final long begin = row * columnLength;
        final byte[] byteValue = new byte[columnLength];
        // Copying stops at the first zero byte, so padding is dropped.
        for (; i < columnLength; i++) {
            try {
                byte b = byteMappedList.get(begin + i);
                if (b != 0) {
                    byteValue[i] = b;
                } else {
                    break;
                }
            } catch (Exception e) {

            }
        }
        byte[] temp = new byte[i];
        System.arraycopy(byteValue, 0, temp, 0, i);
        //单个-1字节表示空值
        String str = null;
        if (temp.length != 1 || temp[0] != -1) {
            try {
                str = new String(temp, "GBK");
            } catch (UnsupportedEncodingException e) {
                str = new String(temp);
            }
        }
        this.tempValue = str;
        this.tempRow = row;
        return str;
    }

    public int getOffSet() {
        return 0;
    }

    /**
     * 释放资源
     */
    public void clear() {
        if (byteMappedList != null) {
            byteMappedList.clear();
            byteMappedList = null;
        }
    }

    /**
     * Calls the byte reader's delete instead of its clear, then drops the reference as clear does.
     */
    public void delete() {
        if (byteMappedList != null) {
            byteMappedList.delete();
            byteMappedList = null;
        }
    }
}
