// Stands in for the reporting platform: the cell writer of one printed page.
package com.fr.web.core.chwriter;

import com.fr.base.page.ReportSettingsProvider;
import com.fr.stable.web.Repository;

public class PageCellWriter extends CellHtmlWriter {
    public PageCellWriter(Repository repository, int pageIndex, ReportSettingsProvider reportSettings, boolean isPrint) {
        super(repository, pageIndex, reportSettings);
    }
}
