// Stands in for the reporting platform: a text header or footer; PAGENUM_HEADER_FOOTER in the text stands for the page number.
package com.fr.main.headerfooter;

import com.fr.base.page.ReportHFProvider;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class ReportHF implements ReportHFProvider {
    /** The content of a header or footer that must be drawn as an image. */
    public static final String IMAGE_HEADER_FOOTER = "IMAGE_HEADER_FOOTER";

    private final String text;
    private final int alignment;

    public ReportHF(String text, int alignment) {
        this.text = text;
        this.alignment = alignment;
    }

    public Paragraph getHFContent(int currentPage, int totalPages, int firstPage) {
        Paragraph p = new Paragraph(text);
        p.setAlignment(alignment);
        return p;
    }

    public void paint(Graphics2D g, Rectangle2D rect, int width, int currentPage, int totalPages, int firstPage, boolean isPrint, int resolution) {
        String s = text.replace("PAGENUM_HEADER_FOOTER", String.valueOf(currentPage));
        int w = g.getFontMetrics().stringWidth(s);
        int x = alignment == Element.ALIGN_CENTER ? (width - w) / 2 : alignment == Element.ALIGN_RIGHT ? width - w : 0;
        g.setColor(Color.black);
        g.drawString(s, (int) rect.getX() + x, (int) (rect.getY() + rect.getHeight() / 2));
    }
}
