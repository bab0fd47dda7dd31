// Stands in for the reporting platform: file reading, image writing and the effective horizontal alignment of a cell.
package com.fr.base;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class BaseUtils {
    /** The text of the file at the path, in UTF-8. */
    public static String readResource(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    public static void writeImage(RenderedImage image, String format, OutputStream out) throws IOException {
        ImageIO.write(image, format, out);
    }

    /** 2 left, 0 centre, 4 right; the style's default (3) puts numbers right and other values left. */
    public static int getAlignment4Horizontal(Style style, Object value) {
        int align = style == null ? 3 : style.getHorizontalAlignment();
        if (align == 3) {
            return value instanceof Number ? 4 : 2;
        }
        return align;
    }
}
