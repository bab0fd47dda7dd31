// Stands in for the reporting platform: keeps the privilege filters a module registers.
package com.fr.privilege.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrivilegeFilterRegister {

    private static final List<Object> FILTERS = new CopyOnWriteArrayList<Object>();

    public static void registPrivilegeFilter(Object filter) {
        FILTERS.add(filter);
    }
}
