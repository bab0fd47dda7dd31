// Stands in for the reporting platform's XML helpers: the value tokenizer and writer finder hooks, and
// reading an XML text into a readable.
package com.fr.base;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

public class BaseXMLUtils {

    public static ObjectTokenizer Object_Tokenizer;
    public static ObjectXMLWriterFinder Object_XML_Writer_Finder;

    /**
     * Reads the XML text into the readable (its root element comes as a child node) and returns it.
     */
    public static Object readXMLFile(String xml, XMLReadable readable) throws Exception {
        return XMLableReader.create(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).readXMLObject(readable);
    }
}
