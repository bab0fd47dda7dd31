// Stands in for the reporting platform: a computed cell block of an analysis sheet; HTML is its cell table in a div at its bounds.
package com.fr.report.poly;

import com.fr.report.Report;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;

public class AnalyECBlock extends ResultECBlock implements AnalyPolyBlock {
    private Report report;

    public AnalyECBlock() {
        this.bounds = new com.fr.stable.unit.UnitRectangle();
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public void writeHtml(Tag tag, HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt) {
        tag.sub(getTag(writer, hchr, index, opt));
    }

    public Tag getTag(HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt) {
        int dpi = opt.getResolution();
        return new Tag("div").css("position", "absolute").css("left", bounds.x.toPixI(dpi) + "px")
                .css("top", bounds.y.toPixI(dpi) + "px").sub(getContentTag(writer, hchr, index, opt));
    }

    public Tag getContentTag(HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt) {
        return writer.writeReportToHtml(new WebElementReportCase(this, opt), index, hchr, opt);
    }

    public void readXML(XMLableReader reader) {
        // computed blocks are not read from XML
    }

    public void writeXML(XMLPrintWriter writer) {
        // computed blocks are not written to XML
    }

    public void writeCommonXML(XMLPrintWriter writer) {
    }
}
