package com.fr.report.poly;

import com.fr.base.page.PaperSettingProvider;
import com.fr.report.ResultReport;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * Shared inputs for clipping one block onto one page; subclasses turn them into a
 * ClippedPageProvider. The createInnerClippedPage callers in this package pass the current page
 * number and the total page count as x and y.
 */
public abstract class PolyBlockPageGenerator {

    protected ResultReport source_report;
    protected UnitRectangle intersect;
    protected PaperSettingProvider paperSetting;
    protected UNIT offsetX;
    protected UNIT offsetY;
    protected int x;
    protected int y;

    /**
     * 构造函数
     *
     * @param parentReport 父模板
     * @param intersect    相交的部分
     * @param paperSetting 内容拥有者
     * @param offsetX      x轴坐标水平偏移
     * @param offsetY      y轴坐标垂直偏移
     * @param x            x轴索引
     * @param y            y轴索引
     */
    public PolyBlockPageGenerator(ResultReport parentReport, UnitRectangle intersect,
                                  PaperSettingProvider paperSetting,
                                  UNIT offsetX, UNIT offsetY, int x, int y) {
        this.source_report = parentReport;
        this.intersect = intersect;
        this.paperSetting = paperSetting;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.x = x;
        this.y = y;
    }
}
