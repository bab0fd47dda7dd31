// Stands in for the reporting platform: a font with the report's extra attributes (foreground, underline, shadow, strikethrough).
package com.fr.general;

import java.awt.Color;
import java.awt.Font;

public class FRFont extends Font {
    private final Color foreground;
    private final int underline;
    private final boolean strikethrough;
    private final boolean shadow;

    public FRFont(String name, int style, float size, Color foreground, int underline, boolean strikethrough, boolean shadow) {
        super(name, style, Math.round(size));
        this.pointSize = size;
        this.foreground = foreground;
        this.underline = underline;
        this.strikethrough = strikethrough;
        this.shadow = shadow;
    }

    public static FRFont getInstance() {
        return getInstance("SimSun", Font.PLAIN, 9f);
    }

    public static FRFont getInstance(String name, int style, float size) {
        return new FRFont(name, style, size, Color.black, 0, false, false);
    }

    public Color getForeground() {
        return foreground;
    }

    public int getUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isShadow() {
        return shadow;
    }

    public FRFont applyName(String name) {
        return new FRFont(name, getStyle(), getSize2D(), foreground, underline, strikethrough, shadow);
    }

    public FRFont applySize(float size) {
        return new FRFont(getName(), getStyle(), size, foreground, underline, strikethrough, shadow);
    }

    public FRFont applyForeground(Color c) {
        return new FRFont(getName(), getStyle(), getSize2D(), c, underline, strikethrough, shadow);
    }
}
