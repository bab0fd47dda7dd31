// Stands in for the reporting platform: a plain colour background.
package com.fr.base.background;

import com.fr.general.Background;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

public class ColorBackground extends Background {
    private final Color color;

    private ColorBackground(Color color) {
        this.color = color;
    }

    public static ColorBackground getInstance(Color color) {
        return new ColorBackground(color);
    }

    public Color getColor() {
        return color;
    }

    public void paint(Graphics g, Shape shape) {
        Color old = g.getColor();
        g.setColor(color);
        ((Graphics2D) g).fill(shape);
        g.setColor(old);
    }

    public boolean equals(Object o) {
        return o instanceof ColorBackground && ((ColorBackground) o).color.equals(color);
    }

    public int hashCode() {
        return color.hashCode();
    }
}
