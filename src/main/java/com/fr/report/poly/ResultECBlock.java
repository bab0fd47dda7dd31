/*
 * Base class for the computed result of a cell block in a poly report, adding bounds, a name and
 * block attributes to the element case result. Paging goes through a PolyECBlockPageGenerator,
 * which works out the visible rows and columns. The effective size comes from ReportHelper's total
 * column width and row height, not from the bounds.
 */
package com.fr.report.poly;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.report.ReportHelper;
import com.fr.report.ResultReport;
import com.fr.report.elementcase.AbstractResultElementCase;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * 格纹块(结果对象)
 *
 */
public abstract class ResultECBlock extends AbstractResultElementCase implements ClippedPolyPage {

    /**
     * PolyECBlockPageGenerator reads x and y from this field to make the slice relative to the
     * block, so it must be set before paging.
     */
    protected UnitRectangle bounds;

    protected String blockName; // 名称

    protected PolyBlockAttr blockAttr;

    /**
     * 取得名称
     *
     * @return 名称
     */
    public String getBlockName() {
        return this.blockName;
    }

    /**
     * 设置名称
     *
     * @param name 名称
     */
    public void setBlockName(String name) {
        this.blockName = name;
    }

    /**
     * 取得PolyBlockAttr
     *
     * @return attr
     */
    public PolyBlockAttr getBlockAttr() {
        return this.blockAttr;
    }

    /**
     * 设置PolyBlockAttr
     *
     * @param attr PolyBlockAttr
     */
    public void setBlockAttr(PolyBlockAttr attr) {
        this.blockAttr = attr;
    }

    /**
     * 取得块范围
     *
     * @return 块范围
     */
    public UnitRectangle getBounds() {
        // Returns the stored rectangle itself, without a copy.
        return this.bounds;
    }

    /**
     * 设置块范围
     *
     * @param bounds 块范围
     */
    public void setBounds(UnitRectangle bounds) {
        this.bounds = bounds;
    }

    /**
     * 创建切割页面
     *
     * @param intersect      相交区域
     * @param settingsOwner  拥有设置项
     * @param offsetX        偏移项X轴
     * @param offsetY        偏移项Y轴
     * @param currentPageNum 当前页码
     * @param totalPages     总页数
     * @return 切割页面信息
     */
    public ClippedPageProvider createInnerClippedPage(ResultReport parentReport,
                                                      UnitRectangle intersect,
                                                      ReportSettingsProvider settingsOwner,
                                                      UNIT offsetX, UNIT offsetY,
                                                      int currentPageNum, int totalPages) {
        // settingsOwner must not be null; the page number and total go into the generator's x and
        // y slots.
        return new PolyECBlockPageGenerator(parentReport, intersect, settingsOwner.getPaperSetting(),
                offsetX, offsetY, currentPageNum, totalPages).generatePage(this);
    }

    public boolean isCells() {
        // Marks this as a cell block, unlike the chart result, which returns false.
        return true;
    }

    public UNIT getEffectiveWidth() {
        // Computed from the column widths, so it can differ from the width of the bounds.
        return ReportHelper.getTotalColumnWidth(this);
    }

    public UNIT getEffectiveHeight() {
        return ReportHelper.getTotalRowHeight(this);
    }
}
