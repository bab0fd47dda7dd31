// Stands in for the reporting platform: an object with a public clone.
package com.fr.stable;

public interface FCloneable extends Cloneable {

    Object clone() throws CloneNotSupportedException;
}
