// Stands in for the reporting platform: a computed block of a poly report.
package com.fr.report.block;

import com.fr.report.Report;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;

import java.io.Serializable;

public interface ResultBlock extends XMLReadable, Cloneable, Serializable {
    void writeXML(XMLPrintWriter writer);

    String getBlockName();

    void setBlockName(String name);

    UnitRectangle getBounds();

    void setBounds(UnitRectangle bounds);

    PolyBlockAttr getBlockAttr();

    void setBlockAttr(PolyBlockAttr attr);

    boolean isCells();

    Report getReport();

    void setReport(Report report);

    void writeCommonXML(XMLPrintWriter writer);

    UNIT getEffectiveWidth();

    UNIT getEffectiveHeight();
}
