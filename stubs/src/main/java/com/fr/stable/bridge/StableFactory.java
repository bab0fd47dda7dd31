// Stands in for the reporting platform's bridge factory: a registry of classes by key.
package com.fr.stable.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StableFactory {

    private static final Map<String, Class> CLASSES = new ConcurrentHashMap<String, Class>();

    public static void registerAppendRowButtonClass(Class c) {
        CLASSES.put("AppendRowButton", c);
    }

    public static void registerDeleteRowButtonClass(Class c) {
        CLASSES.put("DeleteRowButton", c);
    }

    public static void registerTreeNodeButtonClass(Class c) {
        CLASSES.put("TreeNodeButton", c);
    }

}
