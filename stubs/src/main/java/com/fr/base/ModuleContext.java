// Stands in for the reporting platform's module context: starts modules by class name (an absent
// class is logged and skipped) and keeps the started ones.
package com.fr.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fr.module.BaseModule;

public class ModuleContext {

    private static final List<BaseModule> MODULES = new CopyOnWriteArrayList<BaseModule>();

    /**
     * Starts the module and returns it; null when the class is absent.
     */
    public static BaseModule startModule(String className) {
        Class<?> c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            FRContext.getLogger().info("module " + className + " is absent, skipped");
            return null;
        }
        try {
            BaseModule module = (BaseModule) c.getDeclaredConstructor().newInstance();
            module.start();
            MODULES.add(module);
            return module;
        } catch (ReflectiveOperationException e) {
            FRContext.getLogger().error("module " + className + " could not be made", e);
            return null;
        }
    }

    public static void stopModules() {
        for (BaseModule module : MODULES) {
            module.stop();
        }
        MODULES.clear();
    }
}
