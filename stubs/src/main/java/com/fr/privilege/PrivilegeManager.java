// Stands in for the reporting platform's privilege manager: hands out its privilege filter.
package com.fr.privilege;

public class PrivilegeManager {

    private static final PrivilegeManager INSTANCE = new PrivilegeManager();

    private final Object privilegeFilter = new Object();

    public static PrivilegeManager getInstance() {
        return INSTANCE;
    }

    public Object getPrivilegeFilter() {
        return privilegeFilter;
    }
}
