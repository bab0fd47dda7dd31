package com.fr.bi.cube.engine.result;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Which nodes of a table are opened: the expander array lists an opened node's value and the
 * opened nodes under it ({"value": v, "children": [...]}), so each level is a map value → expander.
 */
public class NodeExpander {
    private Map<String, NodeExpander> children = new HashMap<String, NodeExpander>();

    public NodeExpander() {
    }

    public void parseJSON(JSONArray ja) throws Exception {
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            NodeExpander child = new NodeExpander();
            if (jo.has("children")) {
                child.parseJSON(jo.getJSONArray("children"));
            }
            children.put(jo.getString("value"), child);
        }
    }

    /**
     * The expander of an opened child, or null when the child is closed.
     */
    public NodeExpander getChildExpander(String value) {
        return children.get(value);
    }
}
