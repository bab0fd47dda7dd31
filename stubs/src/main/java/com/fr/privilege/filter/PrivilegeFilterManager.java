// Stands in for the reporting platform's privilege filter manager: owns the privilege filter timer,
// which the engine module cancels when it stops.
package com.fr.privilege.filter;

import java.util.Timer;

public class PrivilegeFilterManager {

    public static Timer PRIVILEGE_FILTER_TIMER = new Timer("privilege-filter", true);
}
