package com.fr.bi.cluster.socket;

import com.fr.bi.cluster.socket.master.SocketMasterService;
import com.fr.bi.cluster.socket.slave.SocketSlaveService;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BISocketServer {

    private static ServerSocket server = null;
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private static Map<Byte, SocketService> services = new ConcurrentHashMap<Byte, SocketService>();
    private static final SocketService[] socketServices = new SocketService[]{
            new SocketMasterService(),
            new SocketSlaveService()
    };

    public static void start() {
        if (server == null) {
            try {
                server = new ServerSocket(11203);
            } catch (IOException e) {
                e.printStackTrace();
            }
            new Thread() {
                public void run() {
                    try {
                        server.setSoTimeout(0);
                        while (true) {
                            Socket socket = server.accept();
                            executor.execute(new Handler(socket));
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                }
            }.start();
        }
        for (int i = 0, len = socketServices.length; i < len; i++) {
            services.put(socketServices[i].actionOP(), socketServices[i]);
        }
    }

    public static void dealInOp(byte op, byte cmd, ObjectOutputStream oos,
                                Serializable[] params) throws Exception {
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
            ObjectInputStream inputStream = null;
            ObjectOutputStream outputStream = null;
            try {
                inputStream = new ObjectInputStream(socket.getInputStream());
                outputStream = new ObjectOutputStream(socket.getOutputStream());
                dealInOp(inputStream.readByte(), inputStream.readByte(), outputStream, (Serializable[]) inputStream.readObject());
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
