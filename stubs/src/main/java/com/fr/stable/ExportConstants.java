// Stands in for the reporting platform: the sheet size limits of an .xls file.
package com.fr.stable;

public class ExportConstants {
    public static final int MAX_ROWS = 65536;
    public static final int MAX_COLS = 256;
}
