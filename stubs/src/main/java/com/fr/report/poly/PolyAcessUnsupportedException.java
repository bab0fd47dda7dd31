// Stands in for the reporting platform: a poly report cannot be computed for this kind of preview.
package com.fr.report.poly;

public class PolyAcessUnsupportedException extends RuntimeException {
    public PolyAcessUnsupportedException(String message) {
        super(message);
    }
}
