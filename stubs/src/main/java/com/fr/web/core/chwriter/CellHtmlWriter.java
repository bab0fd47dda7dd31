// Stands in for the reporting platform: writes one cell as a <td> with its spans, text and alignment.
package com.fr.web.core.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

public class CellHtmlWriter {
    protected Repository repository;
    protected int reportIndex;
    protected ReportSettingsProvider reportSettings;

    public CellHtmlWriter(Repository repository, int reportIndex, ReportSettingsProvider reportSettings) {
        this.repository = repository;
        this.reportIndex = reportIndex;
        this.reportSettings = reportSettings;
    }

    public Tag createTDTag(CellElement ce) {
        Tag td = new Tag("td");
        if (ce.getColumnSpan() > 1) {
            td.attr("colspan", String.valueOf(ce.getColumnSpan()));
        }
        if (ce.getRowSpan() > 1) {
            td.attr("rowspan", String.valueOf(ce.getRowSpan()));
        }
        int align = BaseUtils.getAlignment4Horizontal(ce.getStyle(), ce.getValue());
        td.css("text-align", align == 4 ? "right" : align == 0 ? "center" : "left");
        return td.sub(Style.valueToText(ce.getValue(), ce.getStyle().getFormat()));
    }
}
