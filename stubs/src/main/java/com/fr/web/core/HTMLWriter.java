// Stands in for the reporting platform's HTML writer: writes a report's cell grid as an HTML
// table, one row of cells (each written by the cell writer) a row.
package com.fr.web.core;

import com.fr.report.cell.CellElement;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;

import java.util.Iterator;

public class HTMLWriter {
    private static final HTMLWriter INSTANCE = new HTMLWriter();

    public static HTMLWriter getInstance() {
        return INSTANCE;
    }

    public Tag writeReportToHtml(WebElementReportCase reportCase, int reportIndex, CellHtmlWriter cellWriter, Repository repository) {
        Tag table = new Tag("table").cls("x-table");
        for (int row = 0; row < reportCase.getRowCount(); row++) {
            Tag tr = new Tag("tr");
            for (Iterator it = reportCase.getRow(row); it.hasNext(); ) {
                tr.sub(cellWriter.createTDTag((CellElement) it.next()));
            }
            table.sub(tr);
        }
        return table;
    }
}
