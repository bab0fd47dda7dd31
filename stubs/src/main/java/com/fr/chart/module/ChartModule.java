// Stands in for the reporting platform: the chart module; registers the chart collection under "CC".
package com.fr.chart.module;

import com.fr.chart.chartattr.ChartCollection;
import com.fr.module.BaseModule;
import com.fr.stable.bridge.StableFactory;

public class ChartModule extends BaseModule {
    public void start() {
        super.start();
        StableFactory.registerClass("CC", ChartCollection.class);
    }
}
