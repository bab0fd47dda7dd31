// Stands in for the reporting platform: a cell value that paints itself into the cell's box.
package com.fr.base;

import java.awt.Graphics;

public interface Painter {
    void paint(Graphics g, int width, int height, int resolution, Style style);
}
