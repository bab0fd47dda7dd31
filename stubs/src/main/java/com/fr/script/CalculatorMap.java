// Stands in for the reporting platform: the name-to-value map a calculator's parameters are kept in.
package com.fr.script;

import java.util.HashMap;
import java.util.Map;

public class CalculatorMap extends HashMap {

    public static Map createEmptyMap() {
        return new CalculatorMap();
    }
}
