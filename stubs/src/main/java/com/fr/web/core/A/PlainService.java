// Stands in for the reporting platform's own web services that the engine module registers under
// obfuscated names: plain Services, keyed by their class name, that answer that they are not
// available here.
package com.fr.web.core.A;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.stable.web.core.Service;
import com.fr.web.utils.WebUtils;

public abstract class PlainService implements Service {

    public String actionOP() {
        return getClass().getSimpleName();
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebUtils.printAsString(res, "platform service " + op + " is not available here");
    }
}
