// Stands in for the reporting platform: renders HTML cell content into an image of the cell's size.
package com.fr.report.core;

import com.fr.base.GraphHelper;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

public class PaintUtils {
    public static BufferedImage createHTMLContentBufferedImage(String html, Rectangle rect, int hAlign, int vAlign) {
        BufferedImage image = GraphHelper.createBufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
        JLabel label = new JLabel("<html>" + html + "</html>");
        label.setSize(Math.max(1, rect.width), Math.max(1, rect.height));
        Graphics2D g = image.createGraphics();
        label.paint(g);
        g.dispose();
        return image;
    }
}
