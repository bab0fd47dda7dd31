// Stands in for the reporting platform: a feature the licence does not cover was used.
package com.fr.general;

public class RegistEditionException extends RuntimeException {
    public RegistEditionException(VT4FR feature) {
        super("unregistered function: " + feature);
    }
}
