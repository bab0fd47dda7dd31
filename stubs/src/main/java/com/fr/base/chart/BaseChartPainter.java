// Stands in for the reporting platform: paints computed charts. Each chart gets an equal horizontal strip with a frame, its title
// and, when its data is a table data, one bar a row (label from the first column, value from the column the definition names, or
// else the last), read when the painter is made.
package com.fr.base.chart;

import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseChartPainter implements Painter, Serializable {
    private final BaseChartCollection charts;
    private final List data = new ArrayList();

    public BaseChartPainter(BaseChartCollection charts) {
        this.charts = charts;
        for (int i = 0; i < charts.getChartCount(); i++) {
            data.add(read(charts.getChartWithIndex(i)));
        }
    }

    /** Rows of {label, value} of the chart's table data; none without one. */
    private static List read(Chart chart) {
        List rows = new ArrayList();
        if (!(chart.getFilterDefinition() instanceof TableDataDefinition) || ((TableDataDefinition) chart.getFilterDefinition()).getTableData() == null) {
            return rows;
        }
        try {
            TableDataDefinition definition = (TableDataDefinition) chart.getFilterDefinition();
            DataModel model = definition.getTableData().createDataModel(Calculator.createCalculator());
            int column = model.getColumnCount() - 1;
            for (int c = 0; c < model.getColumnCount(); c++) {
                column = ComparatorUtils.equals(model.getColumnName(c), definition.getValue()) ? c : column;
            }
            for (int r = 0; model.getColumnCount() > 0 && model.hasRow(r); r++) {
                Object v = model.getValueAt(r, column);
                rows.add(new Object[]{String.valueOf(model.getValueAt(r, 0)), v instanceof Number ? (Number) v : Double.valueOf(0)});
            }
            model.release();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return rows;
    }

    public BaseChartCollection getChartCollection() {
        return charts;
    }

    public void paint(Graphics g, int width, int height, int resolution, Style style) {
        int n = Math.max(1, charts.getChartCount());
        int strip = height / n;
        for (int i = 0; i < charts.getChartCount(); i++) {
            int top = strip * i;
            g.setColor(Color.gray);
            g.drawRect(0, top, width - 1, strip - 1);
            g.setColor(Color.black);
            int ascent = g.getFontMetrics().getAscent();
            g.drawString(charts.getChartWithIndex(i).getTitle(), 4, top + ascent + 2);
            List rows = (List) data.get(i);
            double max = 0;
            for (int r = 0; r < rows.size(); r++) {
                max = Math.max(max, Math.abs(((Number) ((Object[]) rows.get(r))[1]).doubleValue()));
            }
            int barTop = top + ascent + 6, barHeight = strip - ascent - 8 - ascent;
            for (int r = 0; r < rows.size() && max > 0; r++) {
                Object[] row = (Object[]) rows.get(r);
                int x = 4 + r * (width - 8) / rows.size(), w = Math.max(1, (width - 8) / rows.size() - 2);
                int h = (int) (Math.abs(((Number) row[1]).doubleValue()) / max * barHeight);
                g.setColor(Color.blue);
                g.fillRect(x, barTop + barHeight - h, w, h);
                g.setColor(Color.black);
                g.drawString((String) row[0], x, top + strip - 3);
            }
        }
    }
}
