// Stands in for the reporting platform's FS sign-in: the signed-in user of the env users settings.
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.privilege.Authentication;

public class FSAuthentication implements Authentication {
    private User user;

    public FSAuthentication(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public boolean isRoot() {
        return user.getId() == UserControl.getInstance().getSuperManagerID();
    }
}
