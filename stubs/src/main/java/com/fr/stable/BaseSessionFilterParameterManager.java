// Stands in for the reporting platform: the names of request parameters that sessions do not keep.
package com.fr.stable;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BaseSessionFilterParameterManager {

    private static final Set<String> FILTER_PARAMETERS = new CopyOnWriteArraySet<String>();

    public static void putFilterParameters(String[] names) {
        FILTER_PARAMETERS.addAll(Arrays.asList(names));
    }

}
