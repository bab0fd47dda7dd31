package com.fr.bi.fs;

import com.fr.stable.xml.XMLPrintWriter;

/**
 * A BI report as it is saved to its file.
 */
public class BIDesignReport {
    private BIDesignSetting setting;

    public BIDesignReport(BIDesignSetting setting) {
        this.setting = setting;
    }

    public void writeXML(XMLPrintWriter writer) {
        setting.writeXML(writer);
    }
}
