package com.fr.bi.fs.output;

import com.fr.base.FRContext;

import java.io.File;

/**
 * Where the users' BI reports are kept: one folder per user under bireports/ of the env folder.
 */
public class BIFileRepository {
    public static final String BI_DIR = "bireports";
    private static final BIFileRepository INSTANCE = new BIFileRepository();

    public static BIFileRepository getInstance() {
        return INSTANCE;
    }

    public String getBIDirName(long userId) {
        return String.valueOf(userId);
    }

    public File getBIDirFile(long userId) {
        File dir = new File(new File(FRContext.getCurrentEnv().getPath(), BI_DIR), getBIDirName(userId));
        dir.mkdirs();
        return dir;
    }
}
