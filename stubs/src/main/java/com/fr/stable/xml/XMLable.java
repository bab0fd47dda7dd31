// Stands in for the reporting platform: an object that reads and writes itself as XML, is cloned and
// is sent over sockets.
package com.fr.stable.xml;

import java.io.Serializable;

public interface XMLable extends XMLReadable, Cloneable, Serializable {

    void writeXML(XMLPrintWriter writer);

    Object clone() throws CloneNotSupportedException;
}
