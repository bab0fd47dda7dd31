// Stands in for the reporting platform's system manager reports: the BI report nodes the super
// manager saved.
package com.fr.fs.control.systemmanager;

import com.fr.fs.control.UserControl;

import java.util.List;

public class SystemManagerFavoriteAndADHOC {
    private static final SystemManagerFavoriteAndADHOC INSTANCE = new SystemManagerFavoriteAndADHOC();

    public static SystemManagerFavoriteAndADHOC getInstance() {
        return INSTANCE;
    }

    public List findSysBIReportNodes() {
        UserControl control = UserControl.getInstance();
        return control.getBIReportNodes(control.getSuperManagerID());
    }
}
