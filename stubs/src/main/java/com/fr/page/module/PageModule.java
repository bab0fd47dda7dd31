// Stands in for the reporting platform: the page module; registers the page, clipped page and painter classes by their keys.
package com.fr.page.module;

import com.fr.module.BaseModule;
import com.fr.page.ClippedChartPage;
import com.fr.page.ClippedECPage;
import com.fr.page.PagePainter;
import com.fr.page.ReportPage;
import com.fr.stable.bridge.StableFactory;

public class PageModule extends BaseModule {
    public void start() {
        super.start();
        StableFactory.registerClass("ReportPage", ReportPage.class);
        StableFactory.registerClass("ClippedECPage", ClippedECPage.class);
        StableFactory.registerClass("ClippedChartPage", ClippedChartPage.class);
        StableFactory.registerClass("PagePainter", PagePainter.class);
    }
}
