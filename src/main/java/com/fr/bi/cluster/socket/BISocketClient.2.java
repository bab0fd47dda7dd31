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
    private Serializable[] params = new Serializable[0];
    private byte op;
    private byte cmd;

    public BISocketClient(byte op, byte cmd, String host) {
        if (host == null) {
            throw new RuntimeException("invalid socket path");
        }
        this.op = op;
        this.cmd = cmd;
        try {
            this.socket = new Socket(host, 11203);
            this.socket.setSoTimeout(0);
            socket.setTrafficClass(0x1C);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setParams(Serializable[] params) {
        this.params = params == null ? new Serializable[0] : params;
    }

    private ObjectOutputStream oos;
    private ObjectInputStream ois;

    public void writeObject() throws IOException {
        if (this.oos == null) {
            this.oos = new ObjectOutputStream(socket.getOutputStream());
        }
        sendByte(op);
        sendByte(cmd);
        sendObject(params);
    }

    public Object getReturnObject() {
        try {
            if (ois == null) {
            	ois = new ObjectInputStream(socket.getInputStream());
            }
            Object o = ois.readObject();
            return ComparatorUtils.equals(o, "object_null") ? null : o;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void addParam(Serializable param) {
        Serializable[] params = new Serializable[this.params.length + 1];
        int len = this.params.length;
        System.arraycopy(this.params, 0, params, 0, len);
        params[len] = param;
        this.params = params;
    }

    private void sendObject(Serializable obj) throws IOException {
        this.oos.writeObject(obj);
        this.oos.flush();
    }

    private void sendByte(byte cmd) throws IOException {
        this.oos.writeByte(cmd);
        this.oos.flush();
    }

    public void close() throws IOException {
        if (this.oos != null) {
            oos.close();
            oos = null;
        }
        if (this.ois != null) {
            ois.close();
            ois = null;
        }
    }

    public void copyFile(File file) {
        FileChannel channel = null;
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            channel = raf.getChannel();
            if (this.ois == null) {
                this.ois = new ObjectInputStream(socket.getInputStream());
            }
            long begin = 0;

            /** 循环客户端发过来的数据 */
            for (int len = -1; (len = this.ois.readInt()) > 0; ) {
                /** 接收客户端的数据 **/
                byte[] buf = new byte[len];
                this.ois.readFully(buf);
                /** 将接收过来的数据映射到指定的大小和偏移 **/
                MappedByteBuffer buff = null;
                buff = channel.map(FileChannel.MapMode.READ_WRITE, begin, len);
                /** 将接收的数据写入映射缓冲区 **/
                for (int m = 0; m < len; m++) {
                    byte b = buf[m];
                    buff.put(m, b);

                }
                begin += len;
                CubeUtils.un_map(buff);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (channel != null) {
                    channel.close();
                }
                this.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
