// Stands in for the reporting platform's FS manager: its keeper permits a signed-in user.
package com.fr.fs.base;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.privilege.base.PrivilegeVote;

public class FSManager {
    private static final FSKeeper KEEPER = new FSKeeper();

    public static FSKeeper getFSKeeper() {
        return KEEPER;
    }

    public static class FSKeeper {
        public PrivilegeVote access(FSAuthentication auth) {
            return auth == null ? PrivilegeVote.DENY : PrivilegeVote.YES;
        }
    }
}
