// Stands in for the reporting platform: paper size and margins; A4 portrait with 0.75 inch side and 0.39 inch top/bottom margins by default.
package com.fr.page.stable;

import com.fr.base.page.PaperSettingProvider;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;

public class PaperSetting implements PaperSettingProvider, Serializable {
    private UNIT paperWidth = new INCH(8.27f);
    private UNIT paperHeight = new INCH(11.69f);
    private UNIT marginLeft = new INCH(0.75f);
    private UNIT marginRight = new INCH(0.75f);
    private UNIT marginTop = new INCH(0.39f);
    private UNIT marginBottom = new INCH(0.39f);

    public PaperSetting() {
    }

    public PaperSetting(UNIT paperWidth, UNIT paperHeight) {
        this.paperWidth = paperWidth;
        this.paperHeight = paperHeight;
    }

    public UNIT getPaperWidth() {
        return paperWidth;
    }

    public UNIT getPaperHeight() {
        return paperHeight;
    }

    public UNIT getMarginLeft() {
        return marginLeft;
    }

    public UNIT getMarginRight() {
        return marginRight;
    }

    public UNIT getMarginTop() {
        return marginTop;
    }

    public UNIT getMarginBottom() {
        return marginBottom;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
