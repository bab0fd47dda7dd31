package com.fr.bi;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A request with the given parameters and a response that keeps its body and status, as the
 * servlet container hands them to a Service.
 */
public class TestHttp {

    public final Map<String, String> params = new HashMap<String, String>();
    public final ByteArrayOutputStream body = new ByteArrayOutputStream();
    public int status = 200;
    private final Map<String, Object> sessionAttributes = new HashMap<String, Object>();
    private final PrintWriter writer = new PrintWriter(new OutputStreamWriter(body, StandardCharsets.UTF_8), true);

    public TestHttp(String... keyValues) {
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
    }

    public String body() {
        writer.flush();
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    public HttpServletRequest request() {
        final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpSession.class}, (p, m, a) -> {
            if (m.getName().equals("getAttribute")) {
                return sessionAttributes.get(a[0]);
            } else if (m.getName().equals("setAttribute")) {
                sessionAttributes.put((String) a[0], a[1]);
            } else if (m.getName().equals("getId")) {
                return "test-session";
            }
            return defaultValue(m.getReturnType());
        });
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpServletRequest.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getParameter":
                    return params.get(a[0]);
                case "getParameterValues":
                    return params.containsKey(a[0]) ? new String[]{params.get(a[0])} : null;
                case "getParameterNames":
                    return Collections.enumeration(params.keySet());
                case "getSession":
                    return session;
                case "getCharacterEncoding":
                    return "UTF-8";
                case "getRemoteAddr":
                    return "127.0.0.1";
                default:
                    return defaultValue(m.getReturnType());
            }
        });
    }

    public HttpServletResponse response() {
        final ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) {
                body.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
        return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpServletResponse.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getWriter":
                    return writer;
                case "getOutputStream":
                    return out;
                case "setStatus":
                case "sendError":
                    status = (Integer) a[0];
                    return null;
                case "getStatus":
                    return status;
                case "getCharacterEncoding":
                    return "UTF-8";
                default:
                    return defaultValue(m.getReturnType());
            }
        });
    }

    private static Object defaultValue(Class<?> type) {
        return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
    }
}
