// Stands in for the reporting platform's base factory: keeps the content writer class a module registers.
package com.fr.base;

public class BaseFactory {

    private static Class contentWriterClass;

    public static void registerContentWriter(Class c) {
        contentWriterClass = c;
    }

}
