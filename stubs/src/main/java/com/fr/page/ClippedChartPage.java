// Stands in for the reporting platform: the part of a chart block that falls on one page; it has no cells and paints the chart.
package com.fr.page;

import com.fr.base.DynamicUnitList;
import com.fr.base.Style;
import com.fr.base.page.ClippedPageProvider;
import com.fr.report.poly.ResultChartBlock;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

import java.awt.Graphics2D;
import java.util.Collections;
import java.util.Iterator;

public class ClippedChartPage implements ClippedPageProvider {
    private final ResultChartBlock block;
    private final UnitRectangle intersect;
    private final UNIT offsetX;
    private final UNIT offsetY;
    private final int x;
    private final int y;

    public ClippedChartPage(ResultChartBlock block, UnitRectangle intersect, UNIT offsetX, UNIT offsetY, int x, int y) {
        this.block = block;
        this.intersect = intersect;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.x = x;
        this.y = y;
    }

    /** Paints the whole chart at the block's size, shifted so that the intersect lands at the offset. */
    public void paint(Graphics2D g, int dpi) {
        if (block.getChartPainter() == null) {
            return;
        }
        UnitRectangle b = block.getBounds();
        Graphics2D cg = (Graphics2D) g.create(offsetX.toPixI(dpi), offsetY.toPixI(dpi), intersect.width.toPixI(dpi), intersect.height.toPixI(dpi));
        cg.translate(b.x.subtract(intersect.x).toPixI(dpi), b.y.subtract(intersect.y).toPixI(dpi));
        block.getChartPainter().paint(cg, b.width.toPixI(dpi), b.height.toPixI(dpi), dpi, Style.DEFAULT_STYLE);
        cg.dispose();
    }

    public int[] getXY() {
        return new int[]{x, y};
    }

    public int getRowCount() {
        return 0;
    }

    public int getColumnCount() {
        return 0;
    }

    public UNIT getColumnWidth(int column) {
        return UNIT.ZERO;
    }

    public UNIT getRowHeight(int row) {
        return UNIT.ZERO;
    }

    public Iterator getRow(int row) {
        return Collections.EMPTY_LIST.iterator();
    }

    public Iterator cellIterator() {
        return Collections.EMPTY_LIST.iterator();
    }

    public void setColumnWidthDynamicPixList(DynamicUnitList list) {
    }

    public void setRowHeightDynamicPixList(DynamicUnitList list) {
    }
}
