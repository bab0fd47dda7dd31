// Stands in for the reporting platform: an immutable cell style (format, font, alignment (3: numbers right, text left), paddings,
// borders, background); derive* give changed copies.
package com.fr.base;

import com.fr.general.Background;
import com.fr.general.FRFont;

import java.awt.Color;
import java.io.Serializable;
import java.text.Format;

public class Style implements Cloneable, Serializable {
    public static final Style DEFAULT_STYLE = new Style();

    private Format format;
    private FRFont frFont = FRFont.getInstance();
    private Background background;
    private int horizontalAlignment = 3;
    private int verticalAlignment = 0;
    private int paddingLeft = 2;
    private int paddingRight = 2;
    private int spacingBefore;
    private int spacingAfter;
    private int lineSpacing;
    private int imageLayout = 1;
    private int[] borders = new int[4];
    private Color[] borderColors = {Color.black, Color.black, Color.black, Color.black};

    protected Style() {
    }

    public static Style getInstance() {
        return DEFAULT_STYLE;
    }

    /** The value's text: a null format gives String.valueOf, a null value gives "". */
    public static String valueToText(Object value, Format format) {
        if (value == null) {
            return "";
        }
        if (format != null) {
            try {
                return format.format(value);
            } catch (IllegalArgumentException e) {
                // a value the format cannot take is written as it is
            }
        }
        return String.valueOf(value);
    }

    private Style copy() {
        try {
            Style s = (Style) super.clone();
            s.borders = (int[]) borders.clone();
            s.borderColors = (Color[]) borderColors.clone();
            return s;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Style deriveFormat(Format format) {
        Style s = copy();
        s.format = format;
        return s;
    }

    public Style deriveFRFont(FRFont font) {
        Style s = copy();
        s.frFont = font;
        return s;
    }

    public Style deriveHorizontalAlignment(int align) {
        Style s = copy();
        s.horizontalAlignment = align;
        return s;
    }

    /** Top, left, bottom, right: line style and colour of each side. */
    public Style deriveBorder(int top, Color topColor, int left, Color leftColor, int bottom, Color bottomColor, int right, Color rightColor) {
        Style s = copy();
        s.borders = new int[]{top, left, bottom, right};
        s.borderColors = new Color[]{topColor, leftColor, bottomColor, rightColor};
        return s;
    }

    public Format getFormat() {
        return format;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public Background getBackground() {
        return background;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getSpacingBefore() {
        return spacingBefore;
    }

    public int getSpacingAfter() {
        return spacingAfter;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getImageLayout() {
        return imageLayout;
    }

    public int getBorderTop() {
        return borders[0];
    }

    public int getBorderLeft() {
        return borders[1];
    }

    public int getBorderBottom() {
        return borders[2];
    }

    public int getBorderRight() {
        return borders[3];
    }

    public Color getBorderTopColor() {
        return borderColors[0];
    }

    public Color getBorderLeftColor() {
        return borderColors[1];
    }

    public Color getBorderBottomColor() {
        return borderColors[2];
    }

    public Color getBorderRightColor() {
        return borderColors[3];
    }
}
