// Stands in for the reporting platform's JSON exception: the checked exception the JSON getters throw.
package com.fr.json;

public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
