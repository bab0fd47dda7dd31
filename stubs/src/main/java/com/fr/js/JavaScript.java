// Stands in for the reporting platform: a script run on a web event.
package com.fr.js;

import com.fr.stable.xml.XMLable;

public abstract class JavaScript implements XMLable {
    private boolean shouldRecalculate;

    public boolean isShouldRecalculate() {
        return shouldRecalculate;
    }

    public void setShouldRecalculate(boolean shouldRecalculate) {
        this.shouldRecalculate = shouldRecalculate;
    }

    /** The script text sent to the browser. */
    public abstract String createJS();

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
