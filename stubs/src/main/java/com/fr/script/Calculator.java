// Stands in for the reporting platform: the formula calculator. evalValue("=...") hands the formula on
// to commons-jexl3 (numbers, + - * / %, parentheses, comparisons, && ||); "=" and "<>" inside the formula
// compare as in the platform's formulas. Names ($name or name) resolve against the pushed name spaces.
package com.fr.script;

import com.fr.base.ParameterMapNameSpace;
import com.fr.stable.script.CalculatorProvider;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Formulas that call the platform's functions, such as SUM, fail here, while the platform
 * evaluates them: the jexl engine is built with no function namespaces and runs strict, so it
 * throws on a function it cannot resolve.
 */
public class Calculator implements CalculatorProvider {

    public static final JexlEngine JEXL = new JexlBuilder().strict(true).silent(false).cache(256).create();

    private final List nameSpaces = new CopyOnWriteArrayList();

    public static Calculator createCalculator() {
        return new Calculator();
    }

    /** Nothing reads a thread's saved name space back, so none is kept. */
    public static void putThreadSavedNameSpace(Object nameSpace) {
    }

    public void pushNameSpace(Object nameSpace) {
        nameSpaces.add(0, nameSpace);
    }

    public void removeNameSpace(Object nameSpace) {
        nameSpaces.remove(nameSpace);
    }

    public Object evalValue(String formula) throws Exception {
        if (formula == null) {
            return null;
        }
        String text = formula.trim();
        if (!text.startsWith("=")) {
            return text;
        }
        return JEXL.createExpression(toJexlFormula(text.substring(1))).evaluate(new Context());
    }

    /** The platform's "=" and "<>" comparisons in jexl's spelling. */
    public static String toJexlFormula(String formula) {
        StringBuilder sb = new StringBuilder(formula.length() + 8);
        char quote = 0;
        for (int i = 0; i < formula.length(); i++) {
            char c = formula.charAt(i);
            char prev = i > 0 ? formula.charAt(i - 1) : 0;
            char next = i + 1 < formula.length() ? formula.charAt(i + 1) : 0;
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
                sb.append(c);
            } else if (c == '"' || c == '\'') {
                quote = c;
                sb.append(c);
            } else if (c == '<' && next == '>') {
                sb.append("!=");
                i++;
            } else if (c == '=' && next != '=' && "<>!=".indexOf(prev) < 0 && prev != 0) {
                sb.append("==");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private class Context implements JexlContext {
        public Object get(String name) {
            String plain = name.startsWith("$") ? name.substring(1) : name;
            for (Object ns : nameSpaces) {
                Object value = ns instanceof Map ? ((Map) ns).get(plain)
                        : ns instanceof ParameterMapNameSpace ? ((ParameterMapNameSpace) ns).getVariable(plain) : null;
                if (value != null) {
                    return value;
                }
            }
            return null;
        }

        public void set(String name, Object value) {
        }

        public boolean has(String name) {
            return get(name) != null;
        }
    }
}
