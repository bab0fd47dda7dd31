// Stands in for the reporting platform: a calculator name space over a map of parameters.
package com.fr.base;

import java.util.Map;

public class ParameterMapNameSpace {

    private final Map map;

    private ParameterMapNameSpace(Map map) {
        this.map = map;
    }

    public static ParameterMapNameSpace create(Map map) {
        return new ParameterMapNameSpace(map);
    }

    public Object getVariable(Object name) {
        return map == null ? null : map.get(name);
    }
}
