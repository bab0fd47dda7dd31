/*
 * Runs the receiving side of the cluster socket protocol. start binds port 11203 on this node's
 * cluster IP and starts one thread that accepts connections, handing each one to a cached thread
 * pool as a Handler. A Handler reads one request (op byte, cmd byte, parameter array) through a
 * stream that resolves only the classes listed in PARAM_CLASSES. It then passes the request to
 * dealInOp, which looks up a SocketService by op in the shared concurrent map; that service writes
 * its reply to the same connection. Both streams are closed after that single request.
 */
package com.fr.bi.cluster.socket;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.socket.master.SocketMasterService;
import com.fr.bi.cluster.socket.slave.SocketSlaveService;
import com.fr.bi.cube.engine.index.IDGroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.LongList;
import com.fr.bi.cube.engine.index.SmallGroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.group.NumberGroup;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BISocketServer {

    /**
     * Shared by all calls to start; the null check there keeps a later call from binding a second
     * time once a bind has succeeded.
     */
    private static ServerSocket server = null;
    private static ExecutorService es = Executors.newCachedThreadPool();
    /**
     * Keyed by each service's actionOP; a later entry with the same op replaces an earlier one.
     * Handler threads read this map while start may still be writing to it.
     */
    private static Map<Byte, SocketService> services = new ConcurrentHashMap<Byte, SocketService>();

    /**
     * Both services are registered by start under their own op byte.
     */
    private static final SocketService[] ALL_SERVICES = new SocketService[]{new SocketMasterService(), new SocketSlaveService()};

    /**
     * 命令参数里会有的类: 参数数组, 表、字段和关联, 分组信息, 分组索引和它们的字段; 其他类不读
     */
    private static final Set<Class<?>> PARAM_CLASSES = new HashSet<Class<?>>(Arrays.<Class<?>>asList(
            Serializable[].class, Object[].class, String[].class, Double[].class, int[].class, long[].class,
            Number.class, Boolean.class, Byte.class, Integer.class, Double.class, HashSet.class,
            BIAbstractTableDefine.class, BITableKey.class, ColumnFieldKey.class, BIAbstractFieldDefine.class, BIDataColumn.class,
            BITableRelation.class, BITableRelation.BITableField.class, BITableRelation[].class,
            NumberGroup.GroupInfo.class, NumberGroup.GroupInfo[].class,
            IDGroupValueIndex.class, SmallGroupValueIndex.class, LargeGroupValueIndex.class, IntList.class, LongList.class));

    /**
     * The server socket is bound with a backlog of 50. Services are registered on every call, even
     * when the server already exists. The accept loop ends only when accept throws an IOException.
     */
    public static void start() {
        if (server == null) {
            try {
                // binds this node's own address from the cluster settings
                BISocketServer.server = new ServerSocket(11203, 50, InetAddress.getByName(BIClusterManager.getInstance().getCurrentIP()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            new Thread() {
                public void run() {
                    try {
                        // A timeout of 0 makes accept wait with no limit.
                        server.setSoTimeout(0);
                        Socket socket;
                        while (true) {
                            socket = server.accept();
                            // Each connection runs on a pool thread, so the accept loop is free
                            // for the next client at once.
                            es.execute(new Handler(socket));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        for (int i = 0, len = ALL_SERVICES.length; i < len; i++) {
            services.put(ALL_SERVICES[i].actionOP(), ALL_SERVICES[i]);
        }
    }

    /**
     * An op with no registered service is ignored and nothing is written back. Handler then closes
     * the streams, the client's read hits end of stream, and getReturnObject returns null.
     */
    public static void dealInOp(byte op, byte cmd, ObjectOutputStream oos, Serializable[] params) throws Exception {
        SocketService service = services.get(op);
        if (service != null) {
            service.process(cmd, oos, params);
        }
    }

    private static class Handler implements Runnable {

        private Socket socket;

        public Handler(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            ObjectInputStream ois = null;
            ObjectOutputStream oos = null;
            try {
                ois = new ObjectInputStream(socket.getInputStream()) {
                    // Every class named in the stream must be an exact member of PARAM_CLASSES,
                    // including array classes, nested field types and serializable superclasses;
                    // otherwise reading stops with InvalidClassException. For example, a Long
                    // parameter is rejected even though Number is listed, because contains matches
                    // only the exact class.
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        Class<?> c = super.resolveClass(desc);
                        if (!PARAM_CLASSES.contains(c)) {
                            throw new InvalidClassException(desc.getName(), "not a cluster command parameter");
                        }
                        return c;
                    }
                };
                // The input stream is built first, because its constructor reads the header that
                // the client's output stream sent ahead of the op byte.
                oos = new ObjectOutputStream(socket.getOutputStream());
                byte op = ois.readByte();
                byte cmd = ois.readByte();
                // The cast expects the params array that the client sends; any other top-level
                // object type fails here.
                Serializable[] params = (Serializable[]) ois.readObject();
                BISocketServer.dealInOp(op, cmd, oos, params);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
}
