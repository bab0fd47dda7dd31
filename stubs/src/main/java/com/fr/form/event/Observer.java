// Stands in for the reporting platform: something that holds event listeners; they are written as <Listener> children.
package com.fr.form.event;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

public abstract class Observer implements Cloneable {
    private ArrayList listeners = new ArrayList();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public int getListenerSize() {
        return listeners.size();
    }

    public Listener getListener(int index) {
        return (Listener) listeners.get(index);
    }

    /** The listeners to run for a request. */
    public Listener[] createListeners(Repository repository) {
        return (Listener[]) listeners.toArray(new Listener[listeners.size()]);
    }

    /** [{eventName, action}] of the listeners made for the request. */
    public JSONArray createJSONListener(Repository repository) throws JSONException {
        JSONArray ja = new JSONArray();
        Listener[] ls = createListeners(repository);
        for (int i = 0; i < ls.length; i++) {
            ja.put(new JSONObject().put("eventName", ls[i].getEventName()).put("action", ls[i].getAction().createJS()));
        }
        return ja;
    }

    public void readXML(XMLableReader reader) {
        // the subclass reads the <Listener> children
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < listeners.size(); i++) {
            writer.startTAG("Listener");
            getListener(i).writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Observer o = (Observer) super.clone();
        o.listeners = new ArrayList();
        for (int i = 0; i < listeners.size(); i++) {
            o.listeners.add(getListener(i).clone());
        }
        return o;
    }
}
