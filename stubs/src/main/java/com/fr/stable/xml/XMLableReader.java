// Stands in for the reporting platform's XML reader: a position on one element of a parsed document.
// readXMLObject hands the element itself (attribute state) and then each direct child element
// (child-node state) to the readable.
package com.fr.stable.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLableReader {

    private final Node node;
    private final boolean attr;

    private XMLableReader(Node node, boolean attr) {
        this.node = node;
        this.attr = attr;
    }

    /**
     * A reader on the document, so that readXMLObject hands the root element on as a child node.
     */
    public static XMLableReader create(InputStream in) throws Exception {
        return new XMLableReader(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in), true);
    }

    public Object readXMLObject(XMLReadable readable) {
        readable.readXML(new XMLableReader(node, true));
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                readable.readXML(new XMLableReader(child, false));
            }
        }
        return readable;
    }

    public boolean isAttr() {
        return attr;
    }

    public boolean isChildNode() {
        return !attr;
    }

    public String getTagName() {
        return node instanceof Element ? ((Element) node).getTagName() : null;
    }

    public String getAttrAsString(String name, String def) {
        if (node instanceof Element && ((Element) node).hasAttribute(name)) {
            return ((Element) node).getAttribute(name);
        }
        return def;
    }

    public int getAttrAsInt(String name, int def) {
        String value = getAttrAsString(name, null);
        return value == null ? def : Integer.parseInt(value);
    }

    public long getAttrAsLong(String name, long def) {
        String value = getAttrAsString(name, null);
        return value == null ? def : Long.parseLong(value);
    }

    public boolean getAttrAsBoolean(String name, boolean def) {
        String value = getAttrAsString(name, null);
        return value == null ? def : Boolean.valueOf(value).booleanValue();
    }
}
