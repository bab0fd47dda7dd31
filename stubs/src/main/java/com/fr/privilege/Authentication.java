// Stands in for the reporting platform's authentication: a signed-in user, root or not.
package com.fr.privilege;

public interface Authentication {
    boolean isRoot();
}
