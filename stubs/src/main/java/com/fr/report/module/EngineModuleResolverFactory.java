// Stands in for the reporting platform: keeps the reportlet makers and template searchers the engine
// module registers.
package com.fr.report.module;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fr.web.core.TemplateWorkBookSearch;
import com.fr.web.reportlet.ReportletGenerator;

public class EngineModuleResolverFactory {

    private static final List<ReportletGenerator> GENERATORS = new CopyOnWriteArrayList<ReportletGenerator>();
    private static final List<TemplateWorkBookSearch> SEARCHES = new CopyOnWriteArrayList<TemplateWorkBookSearch>();

    public static void registerReportletGenerator(ReportletGenerator generator) {
        GENERATORS.add(generator);
    }

    public static void registerTemplateWorkBookSearch(TemplateWorkBookSearch search) {
        SEARCHES.add(search);
    }
}
