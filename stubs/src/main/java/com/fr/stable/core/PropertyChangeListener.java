// Stands in for the reporting platform: told when a block's properties change.
package com.fr.stable.core;

public interface PropertyChangeListener {

    void propertyChange();
}
