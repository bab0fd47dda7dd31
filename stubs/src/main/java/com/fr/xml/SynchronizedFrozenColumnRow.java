// Stands in for the reporting platform: the frozen cell position read last from a write report's settings, kept for the whole process.
package com.fr.xml;

import com.fr.stable.ColumnRow;

public class SynchronizedFrozenColumnRow {
    private static volatile ColumnRow frozen;

    public static void putSynchronizedFrozenColumnRow(ColumnRow columnRow) {
        frozen = columnRow;
    }

    public static ColumnRow getSynchronizedFrozenColumnRow() {
        return frozen;
    }
}
