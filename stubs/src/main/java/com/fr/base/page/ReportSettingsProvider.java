// Stands in for the reporting platform: the page settings of a report.
package com.fr.base.page;

import com.fr.general.Background;
import com.fr.stable.unit.UNIT;

public interface ReportSettingsProvider extends Cloneable {
    PaperSettingProvider getPaperSetting();

    Background getBackground();

    UNIT getHeaderHeight();

    UNIT getFooterHeight();

    int getPageOrder();

    Object clone() throws CloneNotSupportedException;
}
