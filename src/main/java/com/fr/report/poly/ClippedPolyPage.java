package com.fr.report.poly;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.report.ResultReport;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * 可切割的多页模板元素。
 */
public interface ClippedPolyPage {

    /**
     * Block position and size in report coordinates; page generators subtract bounds.x and
     * bounds.y from the page intersect rectangle to get block-local positions.
     */
    UnitRectangle getBounds();

    /**
     * 创建内容切割器。 使用参数信息作为构造函数参数。
     *
     * @param parentReport   父模板
     * @param intersect      相交的部分
     * @param settingsOwner  内容拥有者
     * @param offsetX        x轴坐标水平偏移
     * @param offsetY        y轴坐标垂直偏移
     * @param currentPageNum 当前页
     * @param totalPages     总页数
     * @return 内容切割器
     */
    ClippedPageProvider createInnerClippedPage(ResultReport parentReport,
                                               UnitRectangle intersect,
                                               ReportSettingsProvider settingsOwner,
                                               UNIT offsetX, UNIT offsetY,
                                               int currentPageNum, int totalPages);

}
