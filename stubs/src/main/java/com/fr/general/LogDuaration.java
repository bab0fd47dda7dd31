// Stands in for the reporting platform's log duration hook: what a session logs about itself.
package com.fr.general;

import java.util.Map;

public interface LogDuaration {
    Map duarationParameters();

    String getDuarationPrefix();
}
