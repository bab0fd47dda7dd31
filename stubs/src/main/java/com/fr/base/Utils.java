// Stands in for the reporting platform's base helpers: zipping a folder and cell values as they are shown.
package com.fr.base;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class Utils {

    /**
     * Writes the files under the folder (those the filter accepts; null takes all) into the zip,
     * named by their path below the folder. Each entry is closed by the next one; the caller closes the last.
     */
    public static void zip(ZipOutputStream zos, File folder, FileFilter filter) throws IOException {
        zip(zos, folder, filter, "");
    }

    private static void zip(ZipOutputStream zos, File folder, FileFilter filter, String prefix) throws IOException {
        File[] files = filter == null ? folder.listFiles() : folder.listFiles(filter);
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            if (file.isDirectory()) {
                zip(zos, file, filter, prefix + file.getName() + "/");
                continue;
            }
            zos.putNextEntry(new ZipEntry(prefix + file.getName()));
            InputStream in = new FileInputStream(file);
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    zos.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * The value as a cell shows it: here every value is shown as it is.
     */
    public static Object resolveOtherValue(Object value, boolean showAsImage) {
        return value;
    }
}
