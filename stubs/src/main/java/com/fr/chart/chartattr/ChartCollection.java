// Stands in for the reporting platform: the charts of a chart block; written as <Charts><Chart title/>...</Charts> and read back.
package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class ChartCollection implements BaseChartCollection, FCloneable {
    private ArrayList charts = new ArrayList();

    public ChartCollection() {
    }

    public ChartCollection(Chart chart) {
        addChart(chart);
    }

    public void addChart(Chart chart) {
        charts.add(chart);
    }

    public int getChartCount() {
        return charts.size();
    }

    public Chart getChartWithIndex(int index) {
        return (Chart) charts.get(index);
    }

    public BaseChartPainter createResultChartPainter() {
        try {
            return new BaseChartPainter((BaseChartCollection) clone());
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the <Chart> elements under a <Charts> child (a fresh collection is filled). */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Chart".equals(reader.getTagName())) {
            Chart chart = new Chart();
            chart.setTitle(reader.getAttrAsString("title", ""));
            charts.add(chart);
        } else if (reader.isChildNode() && "Charts".equals(reader.getTagName())) {
            reader.readXMLObject(this);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Charts");
        for (int i = 0; i < charts.size(); i++) {
            writer.startTAG("Chart").attr("title", getChartWithIndex(i).getTitle()).end();
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ChartCollection) || ((ChartCollection) o).getChartCount() != getChartCount()) {
            return false;
        }
        for (int i = 0; i < charts.size(); i++) {
            if (!getChartWithIndex(i).getTitle().equals(((ChartCollection) o).getChartWithIndex(i).getTitle())) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        return charts.size();
    }

    public Object clone() throws CloneNotSupportedException {
        ChartCollection c = (ChartCollection) super.clone();
        c.charts = new ArrayList();
        for (int i = 0; i < charts.size(); i++) {
            c.charts.add(getChartWithIndex(i).clone());
        }
        return c;
    }
}
