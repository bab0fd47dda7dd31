// Stands in for the reporting platform's weblet page writer: has the weblet write its page.
package com.fr.web.core.A;

import com.fr.stable.web.Weblet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class qA {
    public static void A(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        weblet.dealWeblet(req, res);
    }
}
