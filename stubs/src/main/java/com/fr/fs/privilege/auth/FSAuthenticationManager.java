// Stands in for the reporting platform's FS sign-in: the user named by the request parameter
// fr_username (kept in the HTTP session once seen) if the env users settings list it.
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FSAuthenticationManager {
    public static final String USERNAME = "fr_username";

    public static FSAuthentication exAuth4FineServer(HttpServletRequest req) {
        String name = req.getParameter(USERNAME);
        if (name != null) {
            User user = UserControl.getInstance().getUserByName(name);
            if (user != null) {
                req.getSession(true).setAttribute(USERNAME, name);
                return new FSAuthentication(user);
            }
        }
        HttpSession session = req.getSession(false);
        Object sessionName = session == null ? null : session.getAttribute(USERNAME);
        User user = sessionName == null ? null : UserControl.getInstance().getUserByName(sessionName.toString());
        return user == null ? null : new FSAuthentication(user);
    }
}
