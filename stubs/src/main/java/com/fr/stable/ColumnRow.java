// Stands in for the reporting platform: a cell position parsed from a name such as "B3".
package com.fr.stable;

import java.io.Serializable;

public class ColumnRow implements Serializable {
    public static final ColumnRow ERROR = new ColumnRow(-1, -1);

    public final int column;
    public final int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row);
    }

    /** "A1" is column 0, row 0; a name that is not letters then digits gives ERROR. */
    public static ColumnRow valueOf(String name) {
        if (name == null || !name.trim().toUpperCase().matches("[A-Z]+[0-9]+")) {
            return ERROR;
        }
        String s = name.trim().toUpperCase();
        int i = 0, col = 0;
        for (; Character.isLetter(s.charAt(i)); i++) {
            col = col * 26 + (s.charAt(i) - 'A' + 1);
        }
        return new ColumnRow(col - 1, Integer.parseInt(s.substring(i)) - 1);
    }

    public static boolean validate(ColumnRow cr) {
        return cr != null && cr.column >= 0 && cr.row >= 0;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int c = column + 1; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.append(row + 1).toString();
    }

    public boolean equals(Object o) {
        return o instanceof ColumnRow && ((ColumnRow) o).column == column && ((ColumnRow) o).row == row;
    }

    public int hashCode() {
        return column * 31 + row;
    }
}
