// Stands in for the reporting platform's bridge factory: a registry of classes by key.
package com.fr.stable.bridge;

import com.fr.stable.xml.XMLable;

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

    public static void registerClass(String key, Class c) {
        CLASSES.put(key, c);
    }

    /**
     * Makes the class registered under the key with the constructor that takes the arguments: the class map gives
     * the declared type of an argument by its position ("0", "1", ...); Integer and Boolean stand for int and boolean.
     */
    public static Object createNewObject(String key, Object[] args, Map classMap) {
        Class c = CLASSES.get(key);
        if (c == null) {
            throw new IllegalStateException("nothing registered as " + key);
        }
        for (java.lang.reflect.Constructor ctor : c.getConstructors()) {
            Class[] types = ctor.getParameterTypes();
            boolean fits = types.length == args.length;
            for (int i = 0; fits && i < types.length; i++) {
                Object declared = classMap == null ? null : classMap.get(String.valueOf(i));
                fits = declared != null ? types[i] == declared
                        : args[i] == null ? !types[i].isPrimitive()
                        : types[i].isInstance(args[i]) || (types[i] == int.class && args[i] instanceof Integer)
                        || (types[i] == boolean.class && args[i] instanceof Boolean);
            }
            if (fits) {
                try {
                    return ctor.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot make " + key, e);
                }
            }
        }
        throw new IllegalStateException("no constructor of " + c.getName() + " takes these arguments");
    }

    /** A new, empty object of the class registered under the key, to be filled by an XML reader. */
    public static XMLable createXmlObject(String key) {
        return (XMLable) createNewObject(key, new Object[0], null);
    }
}
