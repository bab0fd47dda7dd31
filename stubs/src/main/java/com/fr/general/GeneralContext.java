// Stands in for the reporting platform's general context: the env-changed listeners, told when the
// current env is set.
package com.fr.general;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fr.stable.EnvChangedListener;

public class GeneralContext {

    private static final List<EnvChangedListener> LISTENERS = new CopyOnWriteArrayList<EnvChangedListener>();

    public static void addEnvChangedListener(EnvChangedListener listener) {
        LISTENERS.add(listener);
    }

    public static void fireEnvChanged() {
        for (EnvChangedListener listener : LISTENERS) {
            listener.envChanged();
        }
    }
}
