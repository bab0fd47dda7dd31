package com.fr.bi.fs;

import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * The design of one BI report page: the page's JSON configuration, kept in the report file as
 * the config attribute of its root element.
 */
public class BIDesignSetting implements XMLReadable {
    public static final String XML_TAG = "BIDesignSetting";
    private String reportConfig;

    public BIDesignSetting() {
    }

    public BIDesignSetting(String reportConfig) {
        this.reportConfig = reportConfig;
    }

    public JSONObject getReportSetting() throws Exception {
        return new JSONObject(reportConfig);
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            reportConfig = reader.getAttrAsString("config", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("config", reportConfig).end();
    }
}
