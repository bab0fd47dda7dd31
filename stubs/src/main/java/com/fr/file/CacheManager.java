// Stands in for the reporting platform: the folder for temporary files (fr-cache under java.io.tmpdir).
package com.fr.file;

import java.io.File;

public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public File getCacheDirectory() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "fr-cache");
        dir.mkdirs();
        return dir;
    }
}
