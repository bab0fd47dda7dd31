/*
 * Marks the log types that createJSON lists under its errors array.
 */
package com.fr.bi.log;

import com.fr.json.CreateJSON;

public interface ErrorLog extends CreateJSON {

}
