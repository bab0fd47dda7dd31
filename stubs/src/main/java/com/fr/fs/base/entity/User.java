// Stands in for the reporting platform's user entity: one user of the env users settings.
package com.fr.fs.base.entity;

import com.fr.json.JSONObject;

public class User {
    private long id;
    private String username;
    private String realname;

    public User(long id, String username, String realname) {
        this.id = id;
        this.username = username;
        this.realname = realname;
    }

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getRealname() {
        return realname;
    }

    public JSONObject createJSON4Share() throws Exception {
        return new JSONObject().put("id", id).put("username", username).put("realname", realname);
    }
}
