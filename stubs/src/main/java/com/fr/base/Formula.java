// Stands in for the reporting platform: a cell formula ("=..."); getResult() is its value, worked out
// by the Calculator.
package com.fr.base;

import com.fr.script.Calculator;

public class Formula {

    private String content;
    private Object result;

    public Formula(String content) {
        this.content = content;
    }

    public Object getResult() {
        if (result == null && content != null) {
            try {
                result = Calculator.createCalculator().evalValue(content.startsWith("=") ? content : "=" + content);
            } catch (Exception e) {
                return null;
            }
        }
        return result;
    }
}
