// Stands in for the reporting platform: paper size and margins.
package com.fr.base.page;

import com.fr.stable.unit.UNIT;

public interface PaperSettingProvider extends Cloneable {
    UNIT getPaperWidth();

    UNIT getPaperHeight();

    UNIT getMarginLeft();

    UNIT getMarginRight();

    UNIT getMarginTop();

    UNIT getMarginBottom();
}
