// Stands in for the reporting platform's sign-in service: a fr_username cookie naming a known
// user signs that user in for the HTTP session.
package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.FSAuthenticationManager;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractFSAuthService {
    public static void dealCookie(HttpServletRequest req, HttpServletResponse res) {
        Cookie[] cookies = req.getCookies();
        for (int i = 0; cookies != null && i < cookies.length; i++) {
            if (FSAuthenticationManager.USERNAME.equals(cookies[i].getName())
                    && UserControl.getInstance().getUserByName(cookies[i].getValue()) != null) {
                req.getSession(true).setAttribute(FSAuthenticationManager.USERNAME, cookies[i].getValue());
            }
        }
    }
}
