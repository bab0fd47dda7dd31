// Stands in for the reporting platform: told when the current env changes.
package com.fr.stable;

public interface EnvChangedListener {

    void envChanged();
}
