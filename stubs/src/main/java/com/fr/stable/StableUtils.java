// Stands in for the reporting platform's stable helpers: the licence bytes (none here) and file helpers.
package com.fr.stable;

import java.io.File;

public class StableUtils {

    public static byte[] getBytes() {
        return new byte[0];
    }

    public static void mkdirs(File dir) {
        dir.mkdirs();
    }

    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
