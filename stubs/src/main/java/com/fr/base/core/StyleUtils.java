// Stands in for the reporting platform: helpers that change one font attribute of a style, and the image layout used for drawing.
package com.fr.base.core;

import com.fr.base.Style;

import java.awt.Color;
import java.awt.Image;

public class StyleUtils {
    public static Style setReportFontForeground(Style style, Color color) {
        return style.deriveFRFont(style.getFRFont().applyForeground(color));
    }

    public static Style setReportFontName(Style style, String name) {
        return style.deriveFRFont(style.getFRFont().applyName(name));
    }

    public static Style setReportFontSize(Style style, float size) {
        return style.deriveFRFont(style.getFRFont().applySize(size));
    }

    /** The layout to draw the image with; the style's layout is kept. */
    public static int changeImageLayout4Draw(Image image, int layout, int width, int height) {
        return layout;
    }
}
