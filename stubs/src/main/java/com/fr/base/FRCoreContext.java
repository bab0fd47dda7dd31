// Stands in for the reporting platform's core context: a per-thread flag set while an export runs.
package com.fr.base;

public class FRCoreContext {

    public static final ThreadLocal<Object> TMAP = new ThreadLocal<Object>();
}
