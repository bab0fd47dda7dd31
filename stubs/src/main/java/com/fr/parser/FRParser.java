// Stands in for the reporting platform: the formula parser; parse() hands the text on to commons-jexl3
// and throws on bad syntax.
package com.fr.parser;

import com.fr.script.Calculator;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;

public class FRParser {

    private static final JexlEngine JEXL = new JexlBuilder().strict(true).create();

    private final FRLexer lexer;

    public FRParser(FRLexer lexer) {
        this.lexer = lexer;
    }

    public void parse() throws Exception {
        String text = lexer.readAll().trim();
        if (text.startsWith("=")) {
            text = text.substring(1);
        }
        JEXL.createExpression(Calculator.toJexlFormula(text));
    }
}
