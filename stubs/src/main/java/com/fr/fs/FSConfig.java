// Stands in for the reporting platform's FS configuration: hands on to the user control, which
// holds the BI report DAO.
package com.fr.fs;

import com.fr.fs.control.UserControl;

public class FSConfig {
    private static final FSConfig INSTANCE = new FSConfig();

    public static FSConfig getInstance() {
        return INSTANCE;
    }

    public UserControl getControl() {
        return UserControl.getInstance();
    }
}
