// Stands in for the reporting platform's weblet: creates the session info of a new session (the
// session manager com.fr.web.core.A.r gives it its id) and writes its page.
package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.web.core.SessionIDInfor;

public abstract class Weblet {

    /**
     * The session info for a new session of this weblet, or null when it keeps no session.
     */
    public abstract SessionIDInfor createSessionIDInfor(HttpServletRequest req) throws Exception;

    public abstract void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
