package com.fr.data.impl;

import com.fr.stable.StringUtils;

import java.io.Serializable;
import java.sql.DriverManager;

/**
 * Stands in for the reporting platform: a named JDBC data connection (driver, URL, user, password
 * and the optional charset pair to convert strings between). Serializable, as the cluster master
 * sends it to slaves.
 */
public class Connection implements Serializable {

    private static final long serialVersionUID = 1L;

    private String driver;
    private String url;
    private String user;
    private String password;
    private String originalCharsetName;
    private String newCharsetName;

    public Connection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Opens a new JDBC connection; the caller closes it.
     */
    public java.sql.Connection createConnection() throws Exception {
        if (StringUtils.isNotBlank(driver)) {
            Class.forName(driver);
        }
        return DriverManager.getConnection(url, user, password);
    }

    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void setCharsetNames(String originalCharsetName, String newCharsetName) {
        this.originalCharsetName = originalCharsetName;
        this.newCharsetName = newCharsetName;
    }
}
