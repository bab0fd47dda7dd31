// Stands in for the reporting platform: a page header or footer.
package com.fr.base.page;

import com.lowagie.text.Paragraph;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public interface ReportHFProvider {
    Paragraph getHFContent(int currentPage, int totalPages, int firstPage);

    void paint(Graphics2D g, Rectangle2D rect, int width, int currentPage, int totalPages, int firstPage, boolean isPrint, int resolution);
}
