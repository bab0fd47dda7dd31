/*
 * Base class for the computed result of a chart block in a poly report. It holds bounds, a name, a
 * chart painter, block attributes and the owning report, and it writes nothing to XML. Paging
 * passes the slice to a PolyChartBlockPageGenerator, and the effective size is just the width and
 * height of the bounds.
 */
package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;
import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.report.Report;
import com.fr.report.ResultReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 计算结果(结果对象)
 *
 */
public abstract class ResultChartBlock implements ClippedPolyPage, ResultBlock {

    /**
     * Stored and returned without copying; PolyChartBlock.cloneWidthoutCC fills this and the other
     * protected fields directly.
     */
    protected UnitRectangle bounds;
    protected String blockName; // 名称

    protected BaseChartPainter chartPainter;
    protected PolyBlockAttr blockAttr;
    private Report report; // 向上关联, 所属的多页计算报表


    /**
     * 构造函数.
     */
    public ResultChartBlock() {
    }

    /**
     * 图表结果数据的取得
     *
     * @return 图表结果数据
     */
    public BaseChartPainter getChartPainter() {
        return chartPainter;
    }

    /**
     * 图表结果数据的设置
     *
     * @param paint 图表结果数据
     */
    public void setChartPainter(BaseChartPainter paint) {
        this.chartPainter = paint;
    }

    public PolyBlockAttr getBlockAttr() {
        return this.blockAttr;
    }

    public void setBlockAttr(PolyBlockAttr attr) {
        this.blockAttr = attr;
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }


    public String getBlockName() {
        return this.blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    /**
     * 是否是单元格
     * @return 如果是单元格返回true 否则false
     */
    public boolean isCells() {
        return false;
    }

    public UnitRectangle getBounds() {
        // Returns the stored rectangle itself, so a caller's changes alter the block.
        return this.bounds;
    }

    public void setBounds(UnitRectangle bounds) {
        this.bounds = bounds;
    }

    /**
     * 读取XML
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        // 分析结果不需要读取和打印xml.
    }

    /**
     * 输出Xml
     * @param writer  XML写流
     */
    public void writeXML(XMLPrintWriter writer) {
        // 分析结果不需要读取和打印xml.
    }

    /**
     * 输出通用的XML标签
     * @param writer  XML写流
     */
    public void writeCommonXML(XMLPrintWriter writer) {
        // 分析结果不需要读取和打印xml.
    }

    /*
     * @param intersect 位置
     * @param settingsOwner 页面拥有者
     * @param offsetX X轴方向
     * @param offsetY Y轴方向
     * @param currentPageNum 当前页
     * @param totalPages 总计页
     * @return 切割页面信息
     * 创建切割页面
     */
    public ClippedPageProvider createInnerClippedPage(ResultReport parentReport,
                                                      UnitRectangle intersect,
                                                      ReportSettingsProvider settingsOwner,
                                                      UNIT offsetX, UNIT offsetY,
                                                      int currentPageNum, int totalPages) {
        // settingsOwner must not be null; currentPageNum and totalPages go into the generator's x
        // and y slots.
        return new PolyChartBlockPageGenerator(parentReport, intersect, settingsOwner.getPaperSetting(),
                offsetX, offsetY, currentPageNum, totalPages).generatePage(this);
    }

    /**
     * clone
     *
     * @throws CloneNotSupportedException .
     */
    public Object clone() throws CloneNotSupportedException {
        // The cast means clone works only when the runtime object is a PageChartBlock.
        PageChartBlock cb = (PageChartBlock) super.clone();

        if (StringUtils.isNotEmpty(blockName)) {
            cb.blockName = blockName;
        }
        // Only bounds get a deep copy; the painter, attributes and report stay shared with the
        // original.
        if (this.bounds != null) {
            cb.bounds = (UnitRectangle) this.bounds.clone();
        }

        return cb;
    }

    public UNIT getEffectiveWidth() {
        // Needs non-null bounds; the same holds for getEffectiveHeight.
        return this.getBounds().width;
    }

    public UNIT getEffectiveHeight() {
        return this.getBounds().height;
    }
}
