// Stands in for the reporting platform: an object that reads itself from JSON.
package com.fr.json;

public interface ParseJSON {

    void parseJSON(JSONObject jo) throws Exception;
}
