package com.fr.bi.cube.engine.exception;

/**
 * Thrown when the session's user may not read a column that a result needs.
 */
public class NoneAccessablePrivilegeException extends RuntimeException {
    private static final long serialVersionUID = 5281862338463958871L;

    public NoneAccessablePrivilegeException() {
    }
}
