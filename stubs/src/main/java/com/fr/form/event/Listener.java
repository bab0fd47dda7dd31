// Stands in for the reporting platform: a script bound to an event name; XML: event attribute and a <JavaScript> child.
package com.fr.form.event;

import com.fr.js.JavaScript;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class Listener implements XMLable {
    private String eventName;
    private JavaScript action;

    public Listener() {
    }

    public Listener(String eventName, JavaScript action) {
        this.eventName = eventName;
        this.action = action;
    }

    public String getEventName() {
        return eventName;
    }

    public JavaScript getAction() {
        return action;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            eventName = reader.getAttrAsString("event", null);
        } else if ("JavaScript".equals(reader.getTagName())) {
            action = (JavaScript) reader.readXMLObject(new JavaScriptImpl());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("event", eventName);
        if (action != null) {
            writer.startTAG("JavaScript");
            action.writeXML(writer);
            writer.end();
        }
    }

    public boolean equals(Object o) {
        return o instanceof Listener && String.valueOf(eventName).equals(String.valueOf(((Listener) o).eventName))
                && (action == null ? ((Listener) o).action == null : action.equals(((Listener) o).action));
    }

    public int hashCode() {
        return String.valueOf(eventName).hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        Listener l = (Listener) super.clone();
        l.action = action == null ? null : (JavaScript) action.clone();
        return l;
    }
}
