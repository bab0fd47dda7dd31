/*
 * Turns a chart result block plus the slice data stored by the base class into a clipped page,
 * using the object that StableFactory creates under the name "ClippedChartPage".
 */
package com.fr.report.poly;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.report.ResultReport;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

import java.util.HashMap;
import java.util.Map;

public class PolyChartBlockPageGenerator extends PolyBlockPageGenerator {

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
    public PolyChartBlockPageGenerator(ResultReport parentReport, UnitRectangle intersect,
                                       PaperSettingProvider paperSetting,
                                       UNIT offsetX, UNIT offsetY, int x, int y) {
        super(parentReport, intersect, paperSetting, offsetX, offsetY, x, y);
    }

    /**
     * 生成对应的切割分页信息
     *
     * @param polyChartBlock 对应的切割图表块
     * @return 生成的切页信息
     */
    public ClippedPageProvider generatePage(ResultChartBlock polyChartBlock) {

        // Keys are constructor argument positions as strings; only positions 0, 2 and 3 get an
        // explicit type here.
        Map classMap = new HashMap();

        // 构造参数下标到参数类型的映射
        classMap.put("0", ResultChartBlock.class);
        classMap.put("2", UNIT.class);
        classMap.put("3", UNIT.class);


        // The order must match the target constructor: block, intersect, offsetX, offsetY, x, y.
        // The paper setting and the source report are not passed.
        Object[] initParameters = new Object[]{polyChartBlock, intersect, offsetX, offsetY, Integer.valueOf(x), Integer.valueOf(y)};

        return (ClippedPageProvider) StableFactory.createNewObject("ClippedChartPage",
                initParameters,
                classMap);
    }
}
