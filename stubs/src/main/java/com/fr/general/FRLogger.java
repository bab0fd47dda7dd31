// Stands in for the reporting platform's logger: a java.util.logging logger with error methods.
package com.fr.general;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class FRLogger extends Logger {

    private static final FRLogger LOGGER = new FRLogger();

    private FRLogger() {
        super("com.fr", null);
        LogManager.getLogManager().addLogger(this);
    }

    public static FRLogger getLogger() {
        return LOGGER;
    }

    public void error(String message) {
        log(Level.SEVERE, message);
    }

    public void error(String message, Throwable e) {
        log(Level.SEVERE, message, e);
    }
}
