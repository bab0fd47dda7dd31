// Stands in for the reporting platform: chart constants; the unit labels of a value axis (ones, tens, ... hundred millions).
package com.fr.chart.base;

public class ChartConstants {
    public static final String[] UNIT_I18N_KEYS = {"", "Unit_Ten", "Unit_Hundred", "Unit_Thousand", "Unit_Ten_Thousand",
            "Unit_Hundred_Thousand", "Unit_Million", "Unit_Ten_Million", "Unit_Hundred_Million", "Unit_Billion"};
}
