// Stands in for the reporting platform: paints computed charts: each chart gets an equal horizontal strip with a frame and its title.
package com.fr.base.chart;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.chart.chartattr.Chart;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;

public class BaseChartPainter implements Painter, Serializable {
    private final BaseChartCollection charts;

    public BaseChartPainter(BaseChartCollection charts) {
        this.charts = charts;
    }

    public BaseChartCollection getChartCollection() {
        return charts;
    }

    public void paint(Graphics g, int width, int height, int resolution, Style style) {
        int n = Math.max(1, charts.getChartCount());
        for (int i = 0; i < charts.getChartCount(); i++) {
            Chart chart = charts.getChartWithIndex(i);
            int top = height * i / n;
            g.setColor(Color.gray);
            g.drawRect(0, top, width - 1, height / n - 1);
            g.setColor(Color.black);
            g.drawString(chart.getTitle(), 4, top + g.getFontMetrics().getAscent() + 2);
        }
    }
}
