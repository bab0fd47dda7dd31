// Stands in for the reporting platform: turns a cell into its value for calculations.
package com.fr.report.cell;

import com.fr.stable.script.ValueConverter;

public class CellElementValueConverter implements ValueConverter {
    public Object convert(Object value) {
        return value instanceof CellElement ? ((CellElement) value).getValue() : value;
    }
}
