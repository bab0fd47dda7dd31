// Stands in for the reporting platform: image buffers, filling, image drawing and border line widths.
package com.fr.base;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.BufferedImage;

public class GraphHelper {
    public static BufferedImage createBufferedImage(int width, int height) {
        return createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public static BufferedImage createBufferedImage(int width, int height, int type) {
        return new BufferedImage(Math.max(1, width), Math.max(1, height), type);
    }

    public static void fill(Graphics2D g, Shape shape) {
        g.fill(shape);
    }

    /** Draws the image in the box: layout 1 centres it, 2 stretches it, anything else puts it at the top left. */
    public static void paintImage(Graphics2D g, int width, int height, Image image, int layout, int hAlign, int vAlign, int imageWidth, int imageHeight) {
        int iw = imageWidth < 0 ? image.getWidth(null) : imageWidth;
        int ih = imageHeight < 0 ? image.getHeight(null) : imageHeight;
        if (layout == 2) {
            g.drawImage(image, 0, 0, width, height, null);
        } else if (layout == 1) {
            g.drawImage(image, (width - iw) / 2, (height - ih) / 2, iw, ih, null);
        } else {
            g.drawImage(image, 0, 0, iw, ih, null);
        }
    }

    /** Width in points of a border line style: 0 none, 2 medium, 5 thick, 6 double, others thin. */
    public static float getLineStyleSize(int style) {
        switch (style) {
            case 0:
                return 0;
            case 2:
                return 2;
            case 5:
            case 6:
                return 3;
            default:
                return 1;
        }
    }
}
