// Stands in for the reporting platform: a script written by the user, with named parameters (a value starting with "=" is a formula)
// and a default parameter name the script receives.
package com.fr.js;

import com.fr.base.Parameter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class JavaScriptImpl extends JavaScript {
    private String content = "";
    private String defaultPara;
    private Parameter[] parameters = new Parameter[0];

    public JavaScriptImpl() {
    }

    public JavaScriptImpl(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getDefaultPara() {
        return defaultPara;
    }

    public void setDefaultPara(String defaultPara) {
        this.defaultPara = defaultPara;
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters;
    }

    /** The content in a function that declares the parameters and takes the default parameter. */
    public String createJS() {
        StringBuffer sb = new StringBuffer("function(").append(defaultPara == null ? "" : defaultPara).append("){");
        for (int i = 0; i < parameters.length; i++) {
            sb.append("var ").append(parameters[i].getName()).append("=").append(org.json.JSONObject.valueToString(parameters[i].getValue())).append(";");
        }
        return sb.append(content).append("}").toString();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            content = reader.getAttrAsString("content", "");
            parameters = new Parameter[0];
        } else if ("Parameter".equals(reader.getTagName())) {
            List list = new ArrayList(java.util.Arrays.asList(parameters));
            list.add(new Parameter(reader.getAttrAsString("name", ""), reader.getAttrAsString("value", "")));
            parameters = (Parameter[]) list.toArray(new Parameter[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("content", content);
        for (int i = 0; i < parameters.length; i++) {
            writer.startTAG("Parameter").attr("name", parameters[i].getName()).attr("value", String.valueOf(parameters[i].getValue())).end();
        }
    }

    public boolean equals(Object o) {
        return o instanceof JavaScriptImpl && ((JavaScriptImpl) o).content.equals(content);
    }

    public int hashCode() {
        return content.hashCode();
    }
}
