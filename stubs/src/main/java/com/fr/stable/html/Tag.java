// Stands in for the reporting platform: an HTML tag tree; toString() and toHtml() give its HTML.
package com.fr.stable.html;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tag {
    private final String name;
    private final Map attrs = new LinkedHashMap();
    private final Map css = new LinkedHashMap();
    private final List children = new ArrayList();

    public Tag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Tag sub(Tag child) {
        if (child != null) {
            children.add(child);
        }
        return this;
    }

    /** Adds text; it is escaped when written. */
    public Tag sub(String text) {
        if (text != null) {
            children.add(text);
        }
        return this;
    }

    public Tag attr(String key, String value) {
        attrs.put(key, value);
        return this;
    }

    public Tag css(String key, String value) {
        css.put(key, value);
        return this;
    }

    public Tag cls(String cls) {
        String old = (String) attrs.get("class");
        return attr("class", old == null ? cls : old + " " + cls);
    }

    public String toHtml() {
        StringBuffer sb = new StringBuffer("<").append(name);
        for (Object o : attrs.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            sb.append(' ').append(e.getKey()).append("=\"").append(escape(String.valueOf(e.getValue()))).append('"');
        }
        if (!css.isEmpty()) {
            sb.append(" style=\"");
            for (Object o : css.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                sb.append(e.getKey()).append(':').append(escape(String.valueOf(e.getValue()))).append(';');
            }
            sb.append('"');
        }
        sb.append('>');
        for (Object c : children) {
            sb.append(c instanceof Tag ? ((Tag) c).toHtml() : escape((String) c));
        }
        return sb.append("</").append(name).append('>').toString();
    }

    public String toString() {
        return toHtml();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
