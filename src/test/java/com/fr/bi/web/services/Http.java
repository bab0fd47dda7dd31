/*
 * Fakes the servlet request, response and HTTP session with dynamic proxies, so service and action
 * code can be run without a server. One Http keeps a single map of session attributes for all of
 * its requests. Each res() call starts a new body and resets the status to 200, so after a call
 * the fields hold only that reply. call passes op and sessionID from the parameters to
 * Service.process. The static run appends fr_username=admin and calls an ActionCMD directly with
 * no session id. Any proxy method not handled gets a default from none.
 */
package com.fr.bi.web.services;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A request with parameters (and an HTTP session shared by one Http), and a response that keeps
 * what is written and the error status.
 */
public class Http {
    /**
     * Shared by every request this Http builds, which is how a sign-in made in one call is seen by
     * the next.
     */
    public final Map<String, Object> sessionAttrs = new HashMap<String, Object>();
    public StringWriter body;
    public int status;

    /**
     * Runs the request through the service as the server calls it, and returns the reply.
     */
    public String call(Service service, String... nameValues) throws Exception {
        HttpServletRequest req = req(nameValues);
        // The op and sessionID parameters are read back from the request; sessionID is null when
        // it was not given.
        service.process(req, res(), req.getParameter("op"), req.getParameter("sessionID"));
        // body is the writer created by the res() call just above, so it holds only this request's
        // output.
        return body.toString();
    }

    /**
     * Runs the action as admin with no session, and returns the reply.
     */
    public static String run(ActionCMD action, String... params) throws Exception {
        Http http = new Http();
        // Two extra slots are added for the admin name. If params already name a user, the later
        // admin pair overwrites it in the map.
        String[] all = java.util.Arrays.copyOf(params, params.length + 2);
        all[params.length] = "fr_username";
        all[params.length + 1] = "admin";
        action.actionCMD(http.req(all), http.res(), null);
        return http.body.toString();
    }

    public HttpServletRequest req(String... nameValues) {
        final Map<String, String> params = new HashMap<String, String>();
        // Names and values alternate; an odd count reads one past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put(nameValues[i], nameValues[i + 1]);
        }
        final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpSession.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getAttribute": return sessionAttrs.get(a[0]);
                case "setAttribute": sessionAttrs.put((String) a[0], a[1]); return null;
                case "getId": return "http-session";
                default: return none(m);
            }
        });
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpServletRequest.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getParameter": return params.get(a[0]);
                case "getParameterMap": return Collections.unmodifiableMap(params);
                case "getParameterNames": return Collections.enumeration(params.keySet());
                // getSession() and getSession(true) always return the session. getSession(false)
                // returns it only once some attribute has been set, and null before that, as a
                // real container would.
                case "getSession": return a == null || (Boolean) a[0] || !sessionAttrs.isEmpty() ? session : null;
                case "getRemoteAddr": return "127.0.0.1";
                case "getCharacterEncoding": return "UTF-8";
                default: return none(m);
            }
        });
    }

    public HttpServletResponse res() {
        body = new StringWriter();
        status = 200;
        final PrintWriter writer = new PrintWriter(body);
        return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpServletResponse.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getWriter": return writer;
                // Both record the code and ignore any message, so a 403 sent through sendError
                // shows up in status.
                case "sendError": case "setStatus": status = (Integer) a[0]; return null;
                case "getCharacterEncoding": return "UTF-8";
                default: return none(m);
            }
        });
    }

    /**
     * Gives false for boolean and 0 for int. Any other primitive return type gets null, which the
     * proxy cannot unbox, so such a call throws NullPointerException.
     */
    private static Object none(java.lang.reflect.Method m) {
        Class<?> t = m.getReturnType();
        if (t == boolean.class) {
            return false;
        }
        return t == int.class ? (Object) 0 : null;
    }
}
