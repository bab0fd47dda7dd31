// Stands in for the reporting platform: the formula lexer; it reads the formula text for FRParser.
package com.fr.parser;

import java.io.IOException;
import java.io.Reader;

public class FRLexer {

    private final Reader reader;

    public FRLexer(Reader reader) {
        this.reader = reader;
    }

    String readAll() throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[1024];
        for (int n; (n = reader.read(buf)) > 0; ) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }
}
