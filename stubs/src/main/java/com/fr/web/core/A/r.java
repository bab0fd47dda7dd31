// Stands in for the reporting platform's session manager: a map from session id to session info.
// The licence check C is always true (licence wrong). G is the sweeper timer that releases sessions
// idle longer than the time-out (system property fr.session.timeout, in minutes; 30 by default).
package com.fr.web.core.A;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.stable.web.Weblet;
import com.fr.web.core.SessionIDInfor;

public class r {

    private static final Map<String, SessionIDInfor> SESSIONS = new ConcurrentHashMap<String, SessionIDInfor>();
    private static final long TIMEOUT = Long.getLong("fr.session.timeout", 30L) * 60000L;

    public static Timer G;

    /**
     * Has the weblet create the session info, gives it a fresh id, keeps it and returns the id; null
     * when the weblet keeps no session.
     */
    public static String A(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        SessionIDInfor info = weblet.createSessionIDInfor(req);
        if (info == null) {
            return null;
        }
        String id = UUID.randomUUID().toString();
        info.setSessionID(id);
        SESSIONS.put(id, info);
        startSweeper();
        return id;
    }

    public static SessionIDInfor B(String sessionID) {
        return sessionID == null ? null : SESSIONS.get(sessionID);
    }

    public static boolean A(String sessionID) {
        return sessionID != null && SESSIONS.containsKey(sessionID);
    }

    /**
     * Removes and releases the session.
     */
    public static void A(Object sessionID) {
        SessionIDInfor info = sessionID == null ? null : SESSIONS.remove(sessionID);
        if (info != null) {
            info.release();
        }
    }

    public static void D(String sessionID) {
        SessionIDInfor info = B(sessionID);
        if (info != null) {
            info.updateTime();
        }
    }

    /**
     * Whether the licence is wrong: always, as no licence is installed.
     */
    public static boolean C(HttpServletRequest req) {
        return true;
    }

    private static synchronized void startSweeper() {
        if (G != null) {
            return;
        }
        G = new Timer("session-sweeper", true);
        G.schedule(new TimerTask() {
            public void run() {
                long now = System.currentTimeMillis();
                for (Iterator<Map.Entry<String, SessionIDInfor>> it = SESSIONS.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, SessionIDInfor> e = it.next();
                    if (now - e.getValue().getLastTime() > TIMEOUT) {
                        A((Object) e.getKey());
                    }
                }
            }
        }, 60000L, 60000L);
    }
}
