// Stands in for the reporting platform's weblet factory: an embedded weblet writes one classpath
// template and keeps no session.
package com.fr.web.factory;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.stable.web.Weblet;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

public class WebletFactory {

    public static Weblet createEmbeddedWeblet(final String templatePath) {
        return new Weblet() {
            public SessionIDInfor createSessionIDInfor(HttpServletRequest req) {
                return null;
            }

            public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
                WebUtils.writeOutTemplate(templatePath, res, new HashMap());
            }
        };
    }
}
