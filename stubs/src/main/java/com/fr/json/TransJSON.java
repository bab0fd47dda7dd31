// Stands in for the reporting platform: an object that writes itself as JSON and reads itself back.
package com.fr.json;

public interface TransJSON extends CreateJSON, ParseJSON {
}
