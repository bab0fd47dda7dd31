// Stands in for the reporting platform: a layer report whose page set can be traversed for paged or unpaged export.
package com.fr.report.core.A.B;

import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.page.PageSet;

import java.util.List;

public class B extends A {
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        return new _D(((PageSet) super.generateReportPageSet(paperSetting)).getPages());
    }

    public static class _D extends PageSet {
        public _D(List pages) {
            super(pages);
        }

        /** The set to traverse for export; the same pages either way. */
        public PageSetProvider A(boolean isPage) {
            return this;
        }
    }
}
