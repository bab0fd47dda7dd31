// Stands in for the reporting platform's privilege vote: permitted, or denied with a 403 reply.
package com.fr.privilege.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeVote {
    public static final PrivilegeVote YES = new PrivilegeVote(true);
    public static final PrivilegeVote DENY = new PrivilegeVote(false);
    private boolean permitted;

    private PrivilegeVote(boolean permitted) {
        this.permitted = permitted;
    }

    public boolean isPermitted() {
        return permitted;
    }

    public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (!permitted) {
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
        }
    }
}
