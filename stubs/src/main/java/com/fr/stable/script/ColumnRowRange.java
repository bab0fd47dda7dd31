// Stands in for the reporting platform: a cell range named in a formula, from one cell to another.
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

public class ColumnRowRange {
    private final ColumnRow from;
    private final ColumnRow to;

    public ColumnRowRange(ColumnRow from, ColumnRow to) {
        this.from = from;
        this.to = to == null ? from : to;
    }

    public ColumnRow getFrom() {
        return from;
    }

    public ColumnRow getTo() {
        return to;
    }
}
