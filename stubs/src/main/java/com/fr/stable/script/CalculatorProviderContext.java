// Stands in for the reporting platform: holds the value converter the engine module sets.
package com.fr.stable.script;

public class CalculatorProviderContext {

    private static ValueConverter valueConverter;

    public static void setValueConverter(ValueConverter converter) {
        valueConverter = converter;
    }

}
