// Stands in for the reporting platform: the hook that turns XML into values, set by the engine module.
package com.fr.stable.xml;

public interface ObjectTokenizer {
}
