// Stands in for the reporting platform's error handler: writes the error message as the answer.
package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.web.utils.WebUtils;

public class ErrorHandlerHelper {

    private static final ErrorHandlerHelper HANDLER = new ErrorHandlerHelper();

    public static ErrorHandlerHelper getErrorHandler() {
        return HANDLER;
    }

    public void error(HttpServletRequest req, HttpServletResponse res, String message) throws Exception {
        WebUtils.printAsString(res, message);
    }
}
