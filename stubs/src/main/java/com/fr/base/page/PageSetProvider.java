// Stands in for the reporting platform: an ordered set of report pages.
package com.fr.base.page;

public interface PageSetProvider {
    int size();

    ReportPageProvider getPage(int index);

    PageSetProvider traverse4Export();

    void release();

    boolean isPageCached();
}
