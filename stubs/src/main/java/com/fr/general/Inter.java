// Stands in for the reporting platform's localisation: gives the key itself as the text.
package com.fr.general;

public class Inter {

    public static String getLocText(String key) {
        return key;
    }
}
