// Stands in for the reporting platform: a check done by a user class; the named class (a ClassVerifyJob) is made and runs the check.
package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class ClassVerifyJob implements XMLable {
    private String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void doJob(Calculator calculator) throws Exception {
        if (className != null && !className.equals(getClass().getName())) {
            ((ClassVerifyJob) Class.forName(className).getDeclaredConstructor().newInstance()).doJob(calculator);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            className = reader.getAttrAsString("class", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("class", className);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
