// Stands in for the reporting platform: an object that writes itself as JSON.
package com.fr.json;

public interface CreateJSON {

    JSONObject createJSON() throws Exception;
}
