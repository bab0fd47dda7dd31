// Stands in for the reporting platform's JSON array: hands parsing and quoting on to org.json;
// nested objects and arrays come back as com.fr.json types, getString gives any value as text.
package com.fr.json;

public class JSONArray {

    final org.json.JSONArray ja;

    public JSONArray() {
        this(new org.json.JSONArray());
    }

    public JSONArray(String source) throws JSONException {
        try {
            this.ja = new org.json.JSONArray(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    JSONArray(org.json.JSONArray ja) {
        this.ja = ja;
    }

    public int length() {
        return ja.length();
    }

    public Object get(int index) throws JSONException {
        try {
            return JSONObject.wrap(ja.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(int index) throws JSONException {
        return String.valueOf(get(index));
    }

    public int getInt(int index) throws JSONException {
        try {
            return ja.getInt(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    public JSONObject optJSONObject(int index) {
        Object value = JSONObject.wrap(ja.opt(index));
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray getJSONArray(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONArray.");
    }

    public JSONArray put(Object value) {
        ja.put(JSONObject.unwrap(value));
        return this;
    }

    public String toString() {
        return ja.toString();
    }
}
