// Stands in for the reporting platform: how a cell shows and prints.
package com.fr.report.cell.cellattr;

import java.io.Serializable;

public class CellGUIAttr implements Serializable, Cloneable {
    private boolean printContent = true;
    private boolean printBackground = true;
    private boolean showAsImage = false;
    private boolean showAsHTML = false;

    public boolean isPrintContent() {
        return printContent;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public boolean isShowAsHTML() {
        return showAsHTML;
    }
}
