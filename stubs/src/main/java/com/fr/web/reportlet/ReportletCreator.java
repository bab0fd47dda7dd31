// Stands in for the reporting platform's reportlet weblet maker (plain: it makes nothing here).
package com.fr.web.reportlet;

import com.fr.stable.web.WebletCreator;

public class ReportletCreator implements WebletCreator {

    private static final ReportletCreator INSTANCE = new ReportletCreator();

    public static ReportletCreator getInstance() {
        return INSTANCE;
    }
}
