/*
 * A chart block inside a poly report template. It holds a name, bounds, a lazily created
 * PolyBlockAttr and an embedded chart collection, and it notifies registered listeners whenever
 * setBounds runs. readXML and writeXML store it as a PCBAttr tag (name and coordinates in FU), a
 * CC tag holding the chart collection, and the block attributes. createExecuter hands a clone of
 * the block to execution. clone deep-copies the bounds, the chart collection and the attributes,
 * and gives the copy an empty listener list.
 */
package com.fr.report.poly;

import com.fr.base.chart.BaseChartCollection;
import com.fr.general.ComparatorUtils;
import com.fr.report.Report;
import com.fr.report.TemplateReport;
import com.fr.report.core.A.A.A;
import com.fr.report.core.A.A.B;
import com.fr.report.core.A.C.I;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.core.PropertyChangeListener;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * polyReport 中的图表
 */
public class PolyChartBlock implements TemplateBlock {
    private String blockName; // 名称
    private UnitRectangle bounds; // 块范围. 块的宽和高

    /**
     * Stays null until getBlockAttr creates a default; writeXML reads this field directly, so it
     * may see null.
     */
    private PolyBlockAttr blockAttr;

    //内嵌的图表
    private BaseChartCollection cc;

    /**
     * Holds no two entries that are equal by equals (see addPropertyListener); clone gives the
     * copy a fresh list.
     */
    private List createListeners = new ArrayList();

    private Report report; // 向上关联, 所属的模板


    public PolyChartBlock() {

    }

    /**
     * Stores the given collection as is, without cloning it.
     */
    public PolyChartBlock(BaseChartCollection chartCollection) {
        cc = chartCollection;
    }

    public BaseChartCollection getChartCollection() {
        return cc;
    }

    public void setChartCollection(BaseChartCollection cc) {
        this.cc = cc;
    }

    public String getBlockName() {
        return this.blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public boolean isCells() {
        return false;
    }

    public PolyBlockAttr getBlockAttr() {
        // Lazy creation means callers of this getter never see null, even after
        // setBlockAttr(null).
        if (this.blockAttr == null) {
            blockAttr = new PolyBlockAttr();
        }
        return this.blockAttr;
    }

    public void setBlockAttr(PolyBlockAttr attr) {
        this.blockAttr = attr;
    }

    public UnitRectangle getBounds() {
        // Builds a new rectangle each time, so changing the returned value does not move the block
        // or fire listeners.
        return bounds == null ? null : new UnitRectangle(bounds);
    }

    /**
     * bounds must not be null; a negative x or y is clamped to zero on the passed rectangle itself
     * (x -5 becomes 0, width unchanged), which is then stored without a copy.
     */
    public void setBounds(UnitRectangle bounds) {
        if (bounds.x.less_than_zero()) {
            bounds.x = UNIT.ZERO;
        }
        if (bounds.y.less_than_zero()) {
            bounds.y = UNIT.ZERO;
        }
        this.bounds = bounds;
        // Fires after the field is set, so listeners already see the new bounds.
        firePropertyChange();
    }

    /**
     * 创建执行器
     */
    public I createExecuter(TemplateReport report, Map parameterMap, A paramSource) {
        // Execution works on a clone so that it does not change this template block; a clone
        // failure is rethrown unchecked.
        PolyChartBlock block;
        try {
            block = (PolyChartBlock) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }

        // A null parameter map is replaced with an immutable empty map.
        parameterMap = parameterMap == null ? Collections.EMPTY_MAP : parameterMap;
        return new B(report, block, parameterMap, paramSource);
    }

    /**
     * Copies the name, a clone of the bounds and a clone of any attributes into the result block,
     * but not the chart collection; a null block is ignored, and bounds must be non-null here.
     */
    public void cloneWidthoutCC(ResultChartBlock block)
            throws CloneNotSupportedException {
        if (block == null) {
            return;
        }
        block.blockName = blockName;
        block.bounds = (UnitRectangle) this.bounds.clone();
        if (blockAttr != null) {
            block.blockAttr = (PolyBlockAttr) this.blockAttr.clone();
        }
    }

    public void firePropertyChange() {
        // Runs from the last listener added to the first.
        for (int i = createListeners.size() - 1; i >= 0; i--) {
            ((PropertyChangeListener) createListeners.get(i))
                    .propertyChange();
        }
    }

    public void addPropertyListener(PropertyChangeListener l) {
        // A listener equal to one already present replaces it at the same position; any other
        // listener is appended.
        int index = this.createListeners.indexOf(l);
        if (index == -1)
            this.createListeners.add(l);
        else
            this.createListeners.set(index, l);

    }

    /**
     * 读取XML
     *
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        // Only child tags are handled; tags other than PCBAttr, CC and PolyBlockAttr are skipped.
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            if ("PCBAttr".equals(tmpName)) {
                setBlockName(reader.getAttrAsString("blockName", StringUtils.EMPTY));
                // Missing attributes default to 0, and going through setBounds clamps negative
                // coordinates and fires the listeners.
                setBounds(new UnitRectangle(FU.getInstance(reader.getAttrAsLong("x", 0)),
                        FU.getInstance(reader.getAttrAsLong("y", 0)),
                        FU.getInstance(reader.getAttrAsLong("width", 0)),
                        FU.getInstance(reader.getAttrAsLong("height", 0))
                ));
            } else if (ComparatorUtils.equals(tmpName, "CC")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // The chart collection object is created by name through StableFactory and
                        // then filled from the CC subtree.
                        XMLable xmlable = StableFactory.createXmlObject("CC");
                        PolyChartBlock.this.setChartCollection((BaseChartCollection) reader.readXMLObject(xmlable));

                    }

                });
            } else if ("PolyBlockAttr".equals(tmpName)) {
                setBlockAttr(ReportXMLUtils.readXMLPolyBlockAttr(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PCBAttr");
        // An empty name is not written; reading it back yields the empty-string default.
        if (StringUtils.isNotEmpty(blockName)) {
            writer.attr("blockName", this.blockName);
        }
        // With null bounds no coordinates are written, so reading back gives a 0,0,0,0 rectangle
        // rather than null.
        if (this.bounds != null) {
            writer.attr("x", this.bounds.x.toFU()).attr("y", this.bounds.y.toFU()).attr("width", this.bounds.width.toFU()).attr("height", this.bounds.height.toFU());
        }
        writer.end();

        if (this.cc != null) {
            writer.startTAG("CC");
            this.cc.writeXML(writer);
            writer.end();
        }
        // Passes the raw field, so a block whose attributes were never requested writes whatever
        // this helper does with null.
        ReportXMLUtils.writeXMLPloyBlockAttr(writer, this.blockAttr);
    }


    /**
     * clone
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only references, so each shared mutable part is replaced below.
        PolyChartBlock cb = (PolyChartBlock) super.clone();

        // A fresh list keeps the copy from notifying the original's listeners.
        cb.createListeners = new ArrayList();
        //bounds
        if (this.bounds != null) {
            cb.bounds = (UnitRectangle) this.bounds.clone();
        }

        //blockName
        if (StringUtils.isNotEmpty(blockName)) {
            cb.blockName = blockName;
        }
        //chartCollection
        if (this.cc != null) {
            // The collection must implement FCloneable, or this cast throws.
            cb.cc = (BaseChartCollection) ((FCloneable) this.cc).clone();
        }

        if (this.blockAttr != null) {
            cb.blockAttr = (PolyBlockAttr) this.blockAttr.clone();
        }

        return cb;
    }
}
