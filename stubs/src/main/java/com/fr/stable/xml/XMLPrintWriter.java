// Stands in for the reporting platform's XML writer: writes tags, attributes (a null value is left out)
// and closes each tag with end().
package com.fr.stable.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class XMLPrintWriter {

    private final PrintWriter out;
    private final List<String> tags = new ArrayList<String>();
    private boolean startOpen;

    private XMLPrintWriter(PrintWriter out) {
        this.out = out;
    }

    public static XMLPrintWriter create(OutputStream out) {
        XMLPrintWriter writer = new XMLPrintWriter(new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)));
        writer.out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        return writer;
    }

    public XMLPrintWriter startTAG(String tag) {
        closeStart();
        out.print('\n');
        for (int i = 0; i < tags.size(); i++) {
            out.print(' ');
        }
        out.print('<');
        out.print(tag);
        tags.add(tag);
        startOpen = true;
        return this;
    }

    public XMLPrintWriter attr(String name, String value) {
        if (value != null) {
            out.print(' ');
            out.print(name);
            out.print("=\"");
            out.print(escape(value));
            out.print('"');
        }
        return this;
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter end() {
        String tag = tags.remove(tags.size() - 1);
        if (startOpen) {
            out.print("/>");
            startOpen = false;
        } else {
            out.print("</" + tag + ">");
        }
        return this;
    }

    public void flush() {
        out.flush();
    }

    public void close() {
        out.close();
    }

    private void closeStart() {
        if (startOpen) {
            out.print('>');
            startOpen = false;
        }
    }

    private static String escape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append("&#9;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
