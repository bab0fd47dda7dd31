// Stands in for the reporting platform's web service: the launcher picks it by the request's op
// parameter (actionOP()) and hands it the request with the request's session id.
package com.fr.stable.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Service {

    String actionOP();

    void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
