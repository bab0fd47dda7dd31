// Stands in for the reporting platform's default reportlet maker (plain: it makes nothing here).
package com.fr.web.reportlet;

public class NormalReportletGenerator implements ReportletGenerator {

    private static final NormalReportletGenerator INSTANCE = new NormalReportletGenerator();

    public static NormalReportletGenerator getInstance() {
        return INSTANCE;
    }
}
