// Stands in for the reporting platform's text coding helpers.
package com.fr.stable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CodeUtils {

    /**
     * Escapes the text for a JavaScript string literal.
     */
    public static String javascriptEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Decodes %xx (UTF-8) sequences of a text kept URL-encoded; '+' stays.
     */
    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
