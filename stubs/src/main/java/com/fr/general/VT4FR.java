// Stands in for the reporting platform: the licence's feature checks; there is no licence here, so every check refuses.
package com.fr.general;

public enum VT4FR {
    POLY;

    public boolean support() {
        return false;
    }

    public static boolean isLicAvailable(byte[] bytes) {
        return false;
    }
}
