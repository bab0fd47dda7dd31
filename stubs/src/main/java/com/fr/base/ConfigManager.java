// Stands in for the reporting platform: server settings; the server charset (UTF-8 unless the system property fr.server.charset names another).
package com.fr.base;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private String serverCharset = System.getProperty("fr.server.charset", "UTF-8");

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public String getServerCharset() {
        return serverCharset;
    }

    public void setServerCharset(String serverCharset) {
        this.serverCharset = serverCharset;
    }
}
