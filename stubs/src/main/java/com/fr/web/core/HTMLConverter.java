// Stands in for the reporting platform: writes a page's cell grids into a tag as HTML tables.
package com.fr.web.core;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.io.core.ExporterUtils;
import com.fr.report.cell.CellElement;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;

import java.util.Iterator;

public class HTMLConverter {
    private final ReportPageProvider page;
    private final CellHtmlWriter cellWriter;
    private final Repository repository;
    private final Tag parent;

    public HTMLConverter(ReportPageProvider page, CellHtmlWriter cellWriter, Repository repository, Tag parent, Object pageSet, boolean isPrint) {
        this.page = page;
        this.cellWriter = cellWriter;
        this.repository = repository;
        this.parent = parent;
    }

    public void convert() {
        ClippedPageProvider clipped = ExporterUtils.support(page);
        if (clipped != null) {
            parent.sub(writeTable(clipped, clipped, cellWriter, repository.getResolution()));
        }
    }

    /** A <table> with one sized <tr> per row and one <td> per cell. */
    public static Tag writeTable(ElementGetter cells, CellElementCaseGetter sizes, CellHtmlWriter cellWriter, int dpi) {
        Tag table = new Tag("table").css("border-collapse", "collapse");
        for (int r = 0; r < cells.getRowCount(); r++) {
            Tag tr = new Tag("tr").css("height", sizes.getRowHeight(r).toPixI(dpi) + "px");
            for (Iterator it = cells.getRow(r); it.hasNext(); ) {
                CellElement ce = (CellElement) it.next();
                tr.sub(cellWriter.createTDTag(ce).css("width", sizes.getColumnWidth(ce.getColumn()).toPixI(dpi) + "px"));
            }
            table.sub(tr);
        }
        return table;
    }
}
