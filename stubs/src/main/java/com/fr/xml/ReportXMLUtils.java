// Stands in for the reporting platform: XML of report parts: the poly block attribute tag, and the engine's object tokenizer and writer finder.
package com.fr.xml;

import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class ReportXMLUtils {
    public static PolyBlockAttr readXMLPolyBlockAttr(XMLableReader reader) {
        PolyBlockAttr attr = new PolyBlockAttr();
        attr.setFreezeWidth(reader.getAttrAsBoolean("freezeWidth", false));
        attr.setFreezeHeight(reader.getAttrAsBoolean("freezeHeight", false));
        return attr;
    }

    /** Writes nothing for a null attribute. */
    public static void writeXMLPloyBlockAttr(XMLPrintWriter writer, PolyBlockAttr attr) {
        if (attr != null) {
            writer.startTAG("PolyBlockAttr").attr("freezeWidth", attr.isFreezeWidth()).attr("freezeHeight", attr.isFreezeHeight()).end();
        }
    }

    public static class ReportObjectTokenizer implements ObjectTokenizer {
    }

    public static class ReportObjectXMLWriterFinder implements ObjectXMLWriterFinder {
    }
}
