package com.fr.bi.cube.engine.base;

import com.fr.json.JSONObject;

/**
 * Read from JSON for one user, whose id decides what the user may see.
 */
public interface ParseJSONWithUID {

    void parseJSON(JSONObject jo, long userId) throws Exception;
}
