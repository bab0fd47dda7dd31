// Stands in for the reporting platform: the formula parser; parse() hands the text on to commons-jexl3
// and throws on bad syntax.
package com.fr.parser;

import com.fr.script.Calculator;

public class FRParser {

    private final FRLexer lexer;

    public FRParser(FRLexer lexer) {
        this.lexer = lexer;
    }

    public void parse() throws Exception {
        String text = lexer.readAll().trim();
        if (text.startsWith("=")) {
            text = text.substring(1);
        }
        Calculator.JEXL.createExpression(Calculator.toJexlFormula(text));
    }
}
