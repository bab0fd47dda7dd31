package com.fr.bi.cube.engine.exception;

public class TooManySumarysException extends RuntimeException{
    private static final long serialVersionUID = 2721709334026492715L;
    /**
     * Public and not final, so any code can change this value at runtime.
     */
    public static int MAX_COUNT = 10000;
}
