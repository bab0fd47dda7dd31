// Stands in for the reporting platform: a web toolbar: where it sits and the names of its buttons.
package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;

public class ToolBarManager implements XMLReadable, Cloneable {
    private String position = "top";
    private String[] buttons = new String[0];

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setButtons(String[] buttons) {
        this.buttons = buttons;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            position = reader.getAttrAsString("position", "top");
            String s = reader.getAttrAsString("buttons", "");
            buttons = s.length() == 0 ? new String[0] : s.split(",");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buttons.length; i++) {
            sb.append(i == 0 ? "" : ",").append(buttons[i]);
        }
        writer.startTAG("ToolBarManager").attr("position", position).attr("buttons", sb.toString()).end();
    }

    public boolean equals(Object o) {
        return o instanceof ToolBarManager && position.equals(((ToolBarManager) o).position) && Arrays.equals(buttons, ((ToolBarManager) o).buttons);
    }

    public int hashCode() {
        return position.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        ToolBarManager m = (ToolBarManager) super.clone();
        m.buttons = (String[]) buttons.clone();
        return m;
    }
}
