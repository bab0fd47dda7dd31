/*
 * Reads the GroupValueIndex stored for each entry from three files sharing a base path:
 * basePath_index.fcube holds each entry's starting byte offset, basePath_size.fcube its byte
 * length, and the file at basePath the serialized bytes. get looks up the offset and length,
 * copies that span from the byte reader and deserializes it with Java object serialization. clear
 * releases all three readers.
 */
package com.fr.bi.cube.engine.io.read;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.newio.NIOReader;
import com.fr.bi.cube.engine.newio.read.ByteNIOReader;
import com.fr.bi.cube.engine.newio.read.IntNIOReader;
import com.fr.bi.cube.engine.newio.read.LongNIOReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * 基于NIO的groupvalueindex*array reader
 */
public class GroupValueIndexArrayReader implements NIOReader<GroupValueIndex> {
    private LongNIOReader index_array;
    private IntNIOReader size_array;
    private ByteNIOReader byteList;
    private long size;

    /**
     * 构造函数
     *
     * @param basePath 文件basePath
     * @param size     row数
     */
    public GroupValueIndexArrayReader(String basePath, long size) {
        // The entry count is passed in rather than read from these files, and size() narrows it to
        // int.
        this.index_array = new LongNIOReader(new File(basePath + "_index" + ".fcube"));
        this.size_array = new IntNIOReader(new File(basePath + "_size" + ".fcube"));
        this.byteList = new ByteNIOReader(new File(basePath));
        this.size = size;
    }

    public int size() {
        return (int) size;
    }

    /**
     * 获取index处的值
     *
     * @param index key值
     * @return value值
     */
    public GroupValueIndex get(long index) {
        // For example, offset 100 and size 20 copy bytes 100 to 119 of the data file; a stored
        // size of 0 yields null without reading any bytes.
        long offset = index_array.get(index);
        int size = size_array.get(index);
        if (size == 0) {
            return null;
        }
        byte[] result = new byte[size];
        for (int i = 0; i < result.length; i++) {
            result[i] = byteList.get(i + offset);
        }
        ByteArrayInputStream bis = null;
        BufferedInputStream bufin = null;
        ObjectInputStream in = null;
        try {
            bis = new ByteArrayInputStream(result);
            bufin = new BufferedInputStream(bis);
            in = new ObjectInputStream(bufin);
            Object obj = in.readObject();
            return (GroupValueIndex) obj;
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the others
            // close.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignore) {

            }
            try {
                if (bufin != null) {
                    bufin.close();
                }
            } catch (IOException ignore) {

            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException ignore) {

            }
        }
        return null;
    }

    /**
     * 清除内存或文件占用
     */
    public void clear() {
        index_array.clear();
        size_array.clear();
        byteList.clear();
    }

    public void delete() {
        clear();
    }
}
