/*
 * Streams a file from this slave's disk to the caller over the object stream, in blocks of at most
 * 16 MB. Each block is read through a read-only memory map, copied into a byte array, and sent as
 * an int length followed by its bytes. A length of 0 marks the end. Exceptions are printed rather
 * than rethrown, and the channel is closed in the finally block.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cube.engine.io.CubeUtils;

import java.io.File;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class BIGetFileFromSlaveAction implements SocketAction {
    public static final byte CMD = 0x23;


    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] args) {
        FileChannel fcin = null;
        try {
            String path = (String) args[0];
            RandomAccessFile rf = new RandomAccessFile(new File(path), "r");

            fcin = rf.getChannel();
            long blockSize = 16 * 1024 * 1024;//16M
            long offset = 0;
            long length = fcin.size();
            // 分块发送：每块先写长度再写内容，最后以长度0结束
            while (offset != length) {
                // For example, a 40 MB file gives blocks of 16, 16 and 8 MB, then the 0
                // terminator. An empty file skips the loop and sends only the 0.
                long blockLength = Math.min(length - offset, blockSize);
                // The cast to int cannot overflow because a block never exceeds 16 MB.
                byte[] b = new byte[(int) blockLength];
                MappedByteBuffer map = fcin.map(FileChannel.MapMode.READ_ONLY, offset, blockLength);
                for (int i = 0; i < blockLength; i++) {
                    b[i] = map.get(i);
                }
                // The length goes first so the receiver knows how many bytes to read before the
                // next length.
                oos.writeInt(b.length);
                oos.flush();
                oos.write(b);
                oos.flush();
                offset = offset + blockLength;
                // Each mapping is handed to CubeUtils.un_map after its bytes are copied and sent,
                // before the next block is mapped.
                CubeUtils.un_map(map);
            }
            oos.writeInt(0);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fcin != null) {
                    fcin.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
