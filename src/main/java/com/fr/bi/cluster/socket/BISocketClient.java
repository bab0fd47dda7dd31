/*
 * Opens a TCP connection to port 11203 on the given host and sends one request: an op byte, a cmd
 * byte and a Serializable array of parameters, all over a single ObjectOutputStream. The calls run
 * in a fixed order: the constructor, then setParams or addParam, then writeObject, then one read.
 * That read is either getReturnObject for a single reply object, or copyFile for a stream of
 * length-prefixed byte chunks. Both reading methods close the streams in their finally block, so
 * each client carries exactly one request and reply.
 */
package com.fr.bi.cluster.socket;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.general.ComparatorUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 客户端写入.
 */
public class BISocketClient {

    private Socket socket;
    /**
     * Starts as an empty array so that addParam can copy from length 0 and every request carries
     * an array, never null.
     */
    private Serializable[] params = new Serializable[0];
    private byte op;
    private byte cmd;
    private ObjectOutputStream oos;
    private ObjectInputStream ois;

    public BISocketClient(byte op, byte cmd, String host) {
        if (host == null) {
            throw new RuntimeException("invalid socket path");
        }
        this.op = op;
        this.cmd = cmd;
        // Connection errors are only printed, so the socket field stays null when the host cannot
        // be reached.
        try {
            this.socket = new Socket(host, 11203);
            // A timeout of 0 makes reads block with no limit; the traffic class asks for the
            // reliability, throughput and low-delay type-of-service bits.
            socket.setSoTimeout(0);
            socket.setTrafficClass(0x04 | 0x08 | 0x10);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setParams(Serializable[] params) {
        // A null argument becomes an empty array, so sendObject always writes an array and
        // addParam can read its length.
        this.params = params == null ? new Serializable[0] : params;
    }

    /**
     * Writes in the same order the server's Handler reads: readByte, readByte, then readObject
     * cast to Serializable[]. The stream is created once and reused, and each write is flushed
     * immediately.
     */
    public void writeObject() throws IOException {
        if (oos == null) {
            oos = new ObjectOutputStream(socket.getOutputStream());
        }
        sendByte(op);
        sendByte(cmd);
        sendObject(params);
    }

    /**
     * The input stream is opened only here, after the request is written, because its constructor
     * waits for the server's stream header. A reply equal to the string "object_null" becomes
     * null. Any read failure also gives null, and the streams are always closed afterwards.
     */
    public Object getReturnObject() {
        try {
            if (ois == null) {
                ois = new ObjectInputStream(socket.getInputStream());
            }
            Object obj = ois.readObject();
            if (ComparatorUtils.equals(obj, "object_null")) {
                return null;
            }
            return obj;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }finally {
            try {
                close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Grows the array by exactly one on each call. For example, with two params the new array has
     * length 3 and obj goes at index 2.
     */
    public void addParam(Serializable obj) {
        int length = params.length;
        Serializable[] newParams = new Serializable[length + 1];
        System.arraycopy(params, 0, newParams, 0, length);
        newParams[length] = obj;
        this.params = newParams;
    }

    private void sendObject(Serializable obj) throws IOException {
        oos.writeObject(obj);
        oos.flush();
    }

    private void sendByte(byte b) throws IOException {
        oos.writeByte(b);
        oos.flush();
    }

    /**
     * Closing either object stream also closes the socket's stream and with it the socket, so the
     * client cannot be reused afterwards. The fields are nulled so that a second close does
     * nothing.
     */
    public void close() throws IOException {
        if (oos != null) {
            oos.close();
            oos = null;
        }
        if (ois != null) {
            ois.close();
            ois = null;
        }
    }

    /**
     * Reads an int length, then that many bytes, and writes them into a mapping at a running
     * offset; the loop stops at the first length of 0 or less. For example, lengths 4096, 100 and
     * then 0 fill bytes 0–4095 and 4096–4195. Mode "rw" does not truncate the file, so bytes past
     * the written area remain. Any error is rethrown as RuntimeException once the channel and
     * streams are closed.
     */
    public void copyFile(File target) {
        FileChannel fChannel = null;
        try {
            // 建立可读可写的文件通道
            fChannel = new RandomAccessFile(target, "rw").getChannel();
            int len = 0;
            long offset = 0;
            if (ois == null) {
                ois = new ObjectInputStream(socket.getInputStream());
            }
            while ((len = ois.readInt()) > 0) {
                byte[] info = new byte[len];
                ois.readFully(info);
                MappedByteBuffer out = fChannel.map(FileChannel.MapMode.READ_WRITE, offset, len);
                for (int j = 0; j < len; j++) {
                    out.put(j, info[j]);
                }
                offset += len;
                CubeUtils.un_map(out);
            }
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (fChannel != null) {
                    fChannel.close();
                }
                close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
