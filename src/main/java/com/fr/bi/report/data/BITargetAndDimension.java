package com.fr.bi.report.data;

import com.fr.bi.cube.engine.base.ParseJSONWithUID;
import com.fr.json.JSONObject;

/**
 * Base of a widget's dimensions and targets: the name they are referred to by.
 */
public abstract class BITargetAndDimension implements BINameTargetAndDimension, ParseJSONWithUID {
    protected String name;

    public void parseJSON(JSONObject jo, long userId) throws Exception {
        if (jo.has("name")) {
            name = jo.getString("name");
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
