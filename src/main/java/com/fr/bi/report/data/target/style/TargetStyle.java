package com.fr.bi.report.data.target.style;

import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;

/**
 * The look of a target's values: its number format (decimal_format, symbol_format).
 */
public class TargetStyle implements ParseJSON {
    private TargetFormat format = new TargetFormat();

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        format.parseJSON(jo);
    }

    /**
     * The DecimalFormat pattern, or null when the style sets none.
     */
    public String createFormatString() {
        return format.createFormatString();
    }
}
