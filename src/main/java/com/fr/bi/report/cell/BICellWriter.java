package com.fr.bi.report.cell;

import com.fr.base.page.ReportSettingsProvider;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * Writes the cells of a BI widget's computed block as HTML table cells.
 */
public class BICellWriter extends CellHtmlWriter {

    public BICellWriter(Repository repository, int reportIndex, ReportSettingsProvider reportSettings) {
        super(repository, reportIndex, reportSettings);
    }
}
