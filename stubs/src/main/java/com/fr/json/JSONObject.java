// Stands in for the reporting platform's JSON object: hands parsing and quoting on to org.json;
// nested objects and arrays come back as com.fr.json types, getString gives any value as text.
package com.fr.json;

public class JSONObject {

    final org.json.JSONObject jo;

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    public JSONObject(String source) throws JSONException {
        try {
            this.jo = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    JSONObject(org.json.JSONObject jo) {
        this.jo = jo;
    }

    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).jo;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).ja;
        }
        return value;
    }

    public Object get(String key) throws JSONException {
        try {
            return wrap(jo.get(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(String key) throws JSONException {
        return String.valueOf(get(key));
    }

    public int getInt(String key) throws JSONException {
        try {
            return jo.getInt(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public long getLong(String key) throws JSONException {
        try {
            return jo.getLong(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public double getDouble(String key) throws JSONException {
        try {
            return jo.getDouble(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public boolean getBoolean(String key) throws JSONException {
        try {
            return jo.getBoolean(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONObject[" + key + "] is not a JSONObject.");
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONObject[" + key + "] is not a JSONArray.");
    }

    public boolean has(String key) {
        return jo.has(key);
    }

    public JSONArray names() {
        org.json.JSONArray names = jo.names();
        return names == null ? null : new JSONArray(names);
    }

    /**
     * A null value removes the key, as org.json does.
     */
    public JSONObject put(String key, Object value) throws JSONException {
        try {
            jo.put(key, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public String toString() {
        return jo.toString();
    }
}
