// Stands in for the reporting platform: computes the formula parameters of a script with a calculator.
package com.fr.report.core.utils;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.js.JavaScript;
import com.fr.js.JavaScriptImpl;
import com.fr.script.Calculator;

public class ScriptUtils {
    /** Each parameter value that is a formula ("=...") is replaced by its result; one that fails keeps its text. */
    public static void dealJavaScriptFormula(JavaScript js, Calculator calculator, Object columnRow) {
        if (!(js instanceof JavaScriptImpl)) {
            return;
        }
        Parameter[] ps = ((JavaScriptImpl) js).getParameters();
        Parameter[] result = new Parameter[ps.length];
        for (int i = 0; i < ps.length; i++) {
            Object value = ps[i].getValue();
            if (value instanceof String && ((String) value).startsWith("=")) {
                try {
                    value = calculator.evalValue((String) value);
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            result[i] = new Parameter(ps[i].getName(), value);
        }
        ((JavaScriptImpl) js).setParameters(result);
    }
}
