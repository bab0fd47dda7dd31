// Stands in for the reporting platform: the hook that finds XML writers for values, set by the engine module.
package com.fr.stable.xml;

public interface ObjectXMLWriterFinder {
}
