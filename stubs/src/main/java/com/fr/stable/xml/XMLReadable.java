// Stands in for the reporting platform: an object that reads itself from an XML element.
package com.fr.stable.xml;

public interface XMLReadable {

    void readXML(XMLableReader reader);
}
