// Stands in for the reporting platform's host program: points the environment at the env folder,
// starts the BI module by class name through ModuleContext, keys its services by actionOP() and
// serves HTTP with Jetty, HTTP sessions on (they keep the signed-in user). Each request's op parameter picks the Service, which gets
// process(req, res, op, sessionID) with the request's sessionID parameter.
// Arguments: env folder and port, or the system properties env.dir and port.
package com.fr.start;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.ModuleContext;
import com.fr.module.BaseModule;
import com.fr.stable.web.core.Service;

public class Launcher {

    public static final String MODULE = "com.fr.bi.BIModule";

    private final Map<String, Service> services = new HashMap<String, Service>();
    private Server server;

    public static void main(String[] args) throws Exception {
        String env = args.length > 0 ? args[0] : System.getProperty("env.dir", "env");
        int port = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("port", "8075"));
        final Launcher launcher = new Launcher();
        launcher.start(env, port, MODULE);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                launcher.stop();
            }
        });
        FRContext.getLogger().info("serving env " + env + " on http://localhost:" + launcher.getPort() + "/");
        launcher.server.join();
    }

    /**
     * Starts the module of the class name and the HTTP server; port 0 takes a free port.
     */
    public void start(String env, int port, String moduleClass) throws Exception {
        FRContext.setCurrentEnv(new Env(env));
        BaseModule module = ModuleContext.startModule(moduleClass);
        if (module != null) {
            Service[] list = module.service4Register();
            for (int i = 0; i < list.length; i++) {
                services.put(list[i].actionOP(), list[i]);
            }
        }
        server = new Server(port);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
                dispatch(req, res);
            }
        }), "/*");
        server.setHandler(context);
        server.start();
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() {
        try {
            server.stop();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        ModuleContext.stopModules();
    }

    private void dispatch(HttpServletRequest req, HttpServletResponse res) throws IOException {
        req.setCharacterEncoding("UTF-8");
        String op = req.getParameter("op");
        Service service = op == null ? null : services.get(op);
        if (service == null) {
            res.setStatus(HttpServletResponse.SC_NOT_FOUND);
            res.setContentType("text/plain;charset=UTF-8");
            res.getWriter().print("unknown op: " + op + "; known ops: " + services.keySet());
            return;
        }
        try {
            service.process(req, res, op, req.getParameter("sessionID"));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            if (!res.isCommitted()) {
                res.reset();
                res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                res.setContentType("text/plain;charset=UTF-8");
                res.getWriter().print(e.toString());
            }
        }
    }
}
