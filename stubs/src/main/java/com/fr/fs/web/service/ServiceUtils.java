// Stands in for the reporting platform's FS service helpers: the id of the signed-in user, -1
// when nobody is signed in.
package com.fr.fs.web.service;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;

import javax.servlet.http.HttpServletRequest;

public class ServiceUtils {
    public static long getCurrentUserID(HttpServletRequest req) {
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        return auth == null ? -1 : auth.getUser().getId();
    }
}
