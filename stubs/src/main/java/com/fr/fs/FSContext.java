// Stands in for the reporting platform's FS context: initData() loads the env users settings.
package com.fr.fs;

import com.fr.fs.control.UserControl;

public class FSContext {
    public static void initData() {
        UserControl.getInstance();
    }
}
