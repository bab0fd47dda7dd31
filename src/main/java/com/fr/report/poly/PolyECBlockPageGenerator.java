/*
 * Works out which columns and rows of a cell result block fall inside one page slice and builds
 * the clipped page for them. For each axis it copies the size list and walks cumulative sizes from
 * index 0 until both slice edges are found. Along the way it shifts the offset and trims the
 * boundary size in the copy. generatePage then passes both ranges, both offsets and the trimmed
 * lists to the "ClippedECPage" object created through StableFactory.
 */
package com.fr.report.poly;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.report.ResultReport;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.stable.FT;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

import java.util.HashMap;
import java.util.Map;

public class PolyECBlockPageGenerator extends PolyBlockPageGenerator {

    /**
     * Per-axis result: ft holds the from/to indices, with -1 meaning not yet found; offset starts
     * at the slice offset; list is the copied size list that gets trimmed.
     */
    private class PageData {
        private FT ft;
        private UNIT offset;
        private DynamicUnitList list;

        public PageData(FT ft, UNIT offset, DynamicUnitList list) {
            this.ft = ft;
            this.offset = offset;
            this.list = list;
        }

        /**
         * True once both edges are found, which ends the scan in initPageColumns and initPageRows.
         */
        public boolean isEffective() {
            return ft.getFrom() != -1 && ft.getTo() != -1;
        }

    }

    /**
     * 构造函数
     *
     * @param parentReport 父模板
     * @param intersect    相交的部分
     * @param paperSetting 内容拥有者
     * @param offsetX      x轴坐标水平偏移
     * @param offsetY      y轴坐标垂直偏移
     * @param x            X轴索引
     * @param y            Y轴索引
     */
    public PolyECBlockPageGenerator(ResultReport parentReport, UnitRectangle intersect,
                                    PaperSettingProvider paperSetting, UNIT offsetX, UNIT offsetY, int x, int y) {
        super(parentReport, intersect, paperSetting, offsetX, offsetY, x, y);
    }

    /**
     * 找寻列的行索引
     *
     * @param dul                   列结构
     * @param columnCount           列数
     * @param index                 索引
     * @param d                     页面信息数据
     * @param intersectX            相交区域的X轴坐标水平偏移
     * @param intersectElementWidth 相交区域的宽
     */
    private void findColumnRows(DynamicUnitList dul, int columnCount, int index, PageData d, UNIT intersectX, UNIT intersectElementWidth) {
        // Sizes are read from dul, the block's own list, while changes go only to d.list, the
        // copy.
        UNIT elementWidth = dul.getRangeValueFromZero(index);// 计算从第0列到该列的累计宽度
        if (d.ft.getFrom() == -1) {// 这一页的左边框
            // For example, elementWidth 30 against intersectX 15 gives result 15, so from becomes
            // this index and the offset grows by 15; a negative result leaves from unset.
            UNIT result = elementWidth.subtract(intersectX);
            if (result.equal_zero()) {
                d.ft.setFrom(index);

            } else if (result.more_than_zero()) {
                d.ft.setFrom(index);// 这一页的开始的范围
                d.offset = d.offset.add(result);// 偏移要加上多余的部分(每页偏移后从两边开始的预留空间)
            }
        }
        if (d.ft.getTo() == -1) { //这一页的右边框.
            // For example, elementWidth 50, intersectX 15 and width 25 give result 10, so to
            // becomes this index and the size at index-1 in the copy is reduced by 10.
            UNIT result = elementWidth.subtract(intersectX).subtract(intersectElementWidth);
            if (result.equal_zero()) {
                d.ft.setTo(index);
            } else if (result.more_than_zero()) {
                d.ft.setTo(index);
                UNIT columnWidth = dul.get(index - 1);
                UNIT newColumnWidth = columnWidth.subtract(result); //当前列的宽度要减去多余的值
                d.list.set(index - 1, newColumnWidth);
            } else if (index == columnCount - 1) {
                // If the last index still ends short of the slice edge, its size in the copy is
                // set to the leftover gap (the negated result), and to stays -1.
                d.list.set(index, UNIT.ZERO.subtract(result));//直接添加一列
            }
        }
    }

    /**
     * Column-axis scan; the slice x is made relative to the block's left edge before comparing.
     */
    private PageData initPageColumns(ResultECBlock polyElementCaseBlock) {
        DynamicUnitList columnWidthList = polyElementCaseBlock.getColumnWidthList_DEC();
        DynamicUnitList newColumnWidth;
        try {
            newColumnWidth = (DynamicUnitList) columnWidthList.clone();
        } catch (CloneNotSupportedException e) {
            // If cloning fails, the block's own list is used and later trimming changes it
            // directly.
            newColumnWidth = columnWidthList;
            FRContext.getLogger().error(e.getMessage());
        }

        PageData pageColumnData = new PageData(new FT(-1, -1), offsetX, newColumnWidth);// 初始化一下
        UNIT elementCaseX = polyElementCaseBlock.getBounds().x;

        UNIT intersectX = intersect.x.subtract(elementCaseX);
        UNIT intersectElementWidth = intersect.width;

        int columnCount = polyElementCaseBlock.getColumnCount();
        // The scan stops as soon as both edges are found, so later columns are never visited.
        for (int i = 0; i < columnCount; i++) {//找到开始列的索引和偏移
            this.findColumnRows(columnWidthList, columnCount, i, pageColumnData, intersectX, intersectElementWidth);
            if (pageColumnData.isEffective()) {
                return pageColumnData;
            }
        }
        // An edge that was never found is set to the column count, one past the last index.
        if (pageColumnData.ft.getFrom() == -1) {
            pageColumnData.ft.setFrom(polyElementCaseBlock.getColumnCount());
        }
        if (pageColumnData.ft.getTo() == -1) {
            pageColumnData.ft.setTo(polyElementCaseBlock.getColumnCount());
        }
        return pageColumnData;
    }

    /**
     * Same scan as initPageColumns, applied to row heights and the slice's y and height.
     */
    private PageData initPageRows(ResultECBlock polyElementCaseBlock) {
        DynamicUnitList rowHeightList = polyElementCaseBlock.getRowHeightList_DEC();
        DynamicUnitList newRowHeight;
        try {
            newRowHeight = (DynamicUnitList) rowHeightList.clone();
        } catch (CloneNotSupportedException e) {
            newRowHeight = rowHeightList;
            FRContext.getLogger().error(e.getMessage());
        }

        PageData pageRowData = new PageData(new FT(-1, -1), offsetY, newRowHeight);// 初始化一下
        UNIT elementCaseY = polyElementCaseBlock.getBounds().y;

        UNIT intersectY = intersect.y.subtract(elementCaseY);
        UNIT intersectElementHeight = intersect.height;

        int rowCount = polyElementCaseBlock.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            this.findColumnRows(rowHeightList, rowCount, i, pageRowData, intersectY, intersectElementHeight);
            if (pageRowData.isEffective()) {
                return pageRowData;
            }
        }

        // As for columns, an edge not found becomes the row count.
        if (pageRowData.ft.getFrom() == -1) {
            pageRowData.ft.setFrom(polyElementCaseBlock.getRowCount());
        }
        if (pageRowData.ft.getTo() == -1) {
            pageRowData.ft.setTo(polyElementCaseBlock.getRowCount());
        }
        return pageRowData;
    }

    public ClippedPageProvider generatePage(ResultECBlock polyElementCaseBlock) {
        // The two axes are computed independently from the same block.
        PageData columnPageData = initPageColumns(polyElementCaseBlock);
        PageData rowPageData = initPageRows(polyElementCaseBlock);

        // 构造参数下标到参数类型的映射
        Map classMap = new HashMap();

        // Only positions 0, 1, 3, 6 and 7 get an explicit parameter type.
        classMap.put("0", ResultReport.class);
        classMap.put("1", ResultElementCase.class);

        classMap.put("3", PaperSettingProvider.class);
        classMap.put("6", UNIT.class);
        classMap.put("7", UNIT.class);


        // Argument order must match the target constructor: the first column index goes in as its
        // own Integer, the row and column ranges are wrapped in one-element FT arrays, and x and y
        // come last.
        Object[] initParameters = new Object[]{source_report, polyElementCaseBlock, Integer.valueOf(columnPageData.ft.getFrom()), paperSetting, new FT[]{rowPageData.ft}, new FT[]{columnPageData.ft}, columnPageData.offset, rowPageData.offset, Integer.valueOf(x), Integer.valueOf(y)};//最后两个是x, y

        ClippedPageProvider page = (ClippedPageProvider) StableFactory.createNewObject("ClippedECPage", initParameters, classMap);
        // The trimmed size copies are converted to pixel lists and set after construction,
        // overriding whatever sizes the page derived.
        page.setColumnWidthDynamicPixList(columnPageData.list.toDynamicPixList());
        page.setRowHeightDynamicPixList(rowPageData.list.toDynamicPixList());
        return page;
    }
}
