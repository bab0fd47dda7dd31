/*
 * Reads two optional integer format codes from a JSON object and passes them to
 * TargetStyleConstant to build a format string.
 */
package com.fr.bi.report.data.target.style;

import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;

public class TargetFormat implements ParseJSON {

    /**
     * Both codes stay at -1 when their key is absent.
     */
    private int decimal_format = -1;
    private int symbol_format = -1;

    @Override
    public void parseJSON(JSONObject obj) throws Exception {
        if (obj.has("decimal_format")) {
            decimal_format = obj.getInt("decimal_format");
        }
        if (obj.has("symbol_format")) {
            symbol_format = obj.getInt("symbol_format");
        }
    }

    public String createFormatString() {
        return TargetStyleConstant.createFormatString(decimal_format, symbol_format);
    }
}
