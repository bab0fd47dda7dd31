// Stands in for the reporting platform: the rows and columns of a cell grid that fall on one page, read and painted in page-local positions.
package com.fr.page;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.report.ResultReport;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClippedECPage implements ClippedPageProvider {
    private final ResultReport report;
    private final ResultElementCase ec;
    private final PaperSettingProvider paper;
    private final int[] rowMap;
    private final int[] colMap;
    private final UNIT offsetX;
    private final UNIT offsetY;
    private final int x;
    private final int y;
    private DynamicUnitList columnWidthList;
    private DynamicUnitList rowHeightList;

    public ClippedECPage(ResultReport report, ResultElementCase ec, int index, PaperSettingProvider paper, FT[] rows, FT[] columns, int x, int y) {
        this(report, ec, index, paper, rows, columns, UNIT.ZERO, UNIT.ZERO, x, y);
    }

    public ClippedECPage(ResultReport report, ResultElementCase ec, int index, PaperSettingProvider paper, FT[] rows, FT[] columns,
                         UNIT offsetX, UNIT offsetY, int x, int y) {
        this.report = report;
        this.ec = ec;
        this.paper = paper;
        this.rowMap = indexes(rows);
        this.colMap = indexes(columns);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.x = x;
        this.y = y;
        this.columnWidthList = ec.getColumnWidthList_DEC();
        this.rowHeightList = ec.getRowHeightList_DEC();
    }

    private static int[] indexes(FT[] ranges) {
        int n = 0;
        for (int i = 0; i < ranges.length; i++) {
            n += Math.max(0, ranges[i].to - ranges[i].from);
        }
        int[] map = new int[n];
        int k = 0;
        for (int i = 0; i < ranges.length; i++) {
            for (int j = ranges[i].from; j < ranges[i].to; j++) {
                map[k++] = j;
            }
        }
        return map;
    }

    private static int local(int[] map, int index) {
        for (int i = 0; i < map.length; i++) {
            if (map[i] == index) {
                return i;
            }
        }
        return -1;
    }

    public int[] getXY() {
        return new int[]{x, y};
    }

    public UNIT getOffsetX() {
        return offsetX;
    }

    public UNIT getOffsetY() {
        return offsetY;
    }

    public int getRowCount() {
        return rowMap.length;
    }

    public int getColumnCount() {
        return colMap.length;
    }

    public UNIT getColumnWidth(int column) {
        return columnWidthList.get(colMap[column]);
    }

    public UNIT getRowHeight(int row) {
        return rowHeightList.get(rowMap[row]);
    }

    public void setColumnWidthDynamicPixList(DynamicUnitList list) {
        this.columnWidthList = list;
    }

    public void setRowHeightDynamicPixList(DynamicUnitList list) {
        this.rowHeightList = list;
    }

    public Iterator getRow(int row) {
        List cells = new ArrayList();
        for (Iterator it = ec.getRow(rowMap[row]); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            int col = local(colMap, ce.getColumn());
            if (col >= 0) {
                cells.add(ce.deriveCellElement(col, row, Math.min(ce.getColumnSpan(), colMap.length - col),
                        Math.min(ce.getRowSpan(), rowMap.length - row)));
            }
        }
        return cells.iterator();
    }

    public Iterator cellIterator() {
        List cells = new ArrayList();
        for (int i = 0; i < rowMap.length; i++) {
            for (Iterator it = getRow(i); it.hasNext(); ) {
                cells.add(it.next());
            }
        }
        return cells.iterator();
    }

    /** Draws each cell's background, grid box and aligned text at the given resolution, from the graphics' origin. */
    public void paint(Graphics2D g, int dpi) {
        int[] xs = new int[colMap.length + 1];
        int[] ys = new int[rowMap.length + 1];
        for (int i = 0; i < colMap.length; i++) {
            xs[i + 1] = xs[i] + getColumnWidth(i).toPixI(dpi);
        }
        for (int i = 0; i < rowMap.length; i++) {
            ys[i + 1] = ys[i] + getRowHeight(i).toPixI(dpi);
        }
        for (Iterator it = cellIterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            Rectangle r = new Rectangle(xs[ce.getColumn()], ys[ce.getRow()],
                    xs[ce.getColumn() + ce.getColumnSpan()] - xs[ce.getColumn()], ys[ce.getRow() + ce.getRowSpan()] - ys[ce.getRow()]);
            Style style = ce.getStyle();
            if (style.getBackground() instanceof ColorBackground) {
                style.getBackground().paint(g, r);
            }
            g.setColor(Color.lightGray);
            g.draw(r);
            Graphics2D cg = (Graphics2D) g.create(r.x, r.y, r.width, r.height);
            if (ce.getValue() instanceof Painter) {
                ((Painter) ce.getValue()).paint(cg, r.width, r.height, dpi, style);
            } else {
                cg.setFont(style.getFRFont().deriveFont(style.getFRFont().getSize2D() * dpi / 72f));
                cg.setColor(style.getFRFont().getForeground());
                String text = Style.valueToText(ce.getValue(), style.getFormat());
                int align = BaseUtils.getAlignment4Horizontal(style, ce.getValue());
                int w = cg.getFontMetrics().stringWidth(text);
                cg.drawString(text, align == 4 ? r.width - w - 2 : align == 0 ? (r.width - w) / 2 : 2, r.height - cg.getFontMetrics().getDescent() - 1);
            }
            cg.dispose();
        }
    }

    public ResultReport getReport() {
        return report;
    }

    public PaperSettingProvider getPaperSetting() {
        return paper;
    }
}
