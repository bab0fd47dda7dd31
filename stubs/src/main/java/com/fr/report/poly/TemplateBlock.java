// Stands in for the reporting platform: a template block of a poly report, computed by the executor it makes.
package com.fr.report.poly;

import com.fr.report.TemplateReport;
import com.fr.report.core.A.A.A;
import com.fr.report.core.A.C.I;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;

import java.io.Serializable;
import java.util.Map;

public interface TemplateBlock extends XMLReadable, Cloneable, Serializable {
    void writeXML(XMLPrintWriter writer);

    I createExecuter(TemplateReport report, Map parameterMap, A paramSource);

    String getBlockName();

    void setBlockName(String name);

    UnitRectangle getBounds();

    void setBounds(UnitRectangle bounds);

    PolyBlockAttr getBlockAttr();

    void setBlockAttr(PolyBlockAttr attr);

    boolean isCells();
}
