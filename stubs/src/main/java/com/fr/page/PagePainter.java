// Stands in for the reporting platform: paints one page (white paper, then each clipped block page inside the margins) at a resolution.
package com.fr.page;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PagePainterProvider;
import com.fr.base.page.ReportPageProvider;

import java.awt.Color;
import java.awt.Graphics2D;

public class PagePainter implements PagePainterProvider {
    private final ReportPageProvider page;
    private final Graphics2D g;
    private final int dpi;

    public PagePainter(ReportPageProvider page, Graphics2D g, int dpi, boolean isPrint) {
        this.page = page;
        this.g = g;
        this.dpi = dpi;
    }

    public void convert() {
        Color old = g.getColor();
        g.setColor(Color.white);
        g.fillRect(0, 0, page.getPaperWidth().toPixI(dpi), page.getPaperHeight().toPixI(dpi));
        ClippedPageProvider[] clipped = page.getClippedPages();
        for (int i = 0; i < clipped.length; i++) {
            Graphics2D cg = (Graphics2D) g.create();
            cg.translate(page.getMarginLeft().toPixI(dpi), page.getMarginTop().toPixI(dpi));
            if (clipped[i] instanceof ClippedECPage) {
                ClippedECPage ec = (ClippedECPage) clipped[i];
                cg.translate(ec.getOffsetX().toPixI(dpi), ec.getOffsetY().toPixI(dpi));
                ec.paint(cg, dpi);
            } else if (clipped[i] instanceof ClippedChartPage) {
                ((ClippedChartPage) clipped[i]).paint(cg, dpi);
            }
            cg.dispose();
        }
        g.setColor(old);
    }
}
