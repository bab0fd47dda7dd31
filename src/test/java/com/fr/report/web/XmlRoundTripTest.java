/*
 * Writes report beans to XML and reads them back into fresh instances, then checks the copy
 * against the original. The beans are the web-write settings, the sheet attribute, the class
 * verifier and the poly chart block. roundTrip does the writing and reading for every test, and
 * the Writable callback lets each test pass its bean's writeXML. One test also checks that cloning
 * a class verifier gives the copy its own verify job.
 */
package com.fr.report.web;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.data.ClassVerifyJob;
import com.fr.form.event.Listener;
import com.fr.js.JavaScriptImpl;
import com.fr.report.module.EngineModule;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.write.WClassVerifier;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The web beans, the sheet attribute, the class verifier and the chart block read back what they wrote.
 */
class XmlRoundTripTest {
    /**
     * Covers the beans' writeXML methods, which are passed in through small anonymous wrappers.
     */
    interface Writable {
        void writeXML(XMLPrintWriter writer);
    }

    /** Writes the bean (under a root element unless it writes its own) and reads the root into the target. */
    static <T extends XMLReadable> T roundTrip(Writable bean, final T target) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // Only a WorkSheetAttr target is written without a "Root" wrapper. Every other bean is
        // wrapped, so its element is a child of the root.
        boolean wrap = !(target instanceof WorkSheetAttr);
        if (wrap) {
            writer.startTAG("Root");
        }
        bean.writeXML(writer);
        if (wrap) {
            writer.end();
        }
        writer.flush();
        // Only child nodes of the root are passed to the target, so the target reads its own
        // element and not the wrapper.
        XMLableReader.create(new ByteArrayInputStream(out.toByteArray())).readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    reader.readXMLObject(target);
                }
            }
        });
        return target;
    }

    @Test
    void webWriteReadsBackItsListenersToolbarsAndFlags() throws Exception {
        final WebWrite web = new WebWrite();
        web.addListener(new Listener(WebWrite.EVENT_AFTER_WRITE, new JavaScriptImpl("alert(fr_submitinfo)")));
        ToolBarManager bar = new ToolBarManager();
        bar.setButtons(new String[]{"Submit", "Excel"});
        web.setToolBarManagers(new ToolBarManager[]{bar});
        // A colour with alpha 40 checks that transparency survives the round trip, not just the
        // RGB values.
        web.setSelectedColor(new Color(10, 20, 30, 40));
        web.setSheetAtTop(true);
        web.setUnloadCheck(false);

        WebWrite back = roundTrip(new Writable() {
            public void writeXML(XMLPrintWriter writer) {
                web.writeXML(writer);
            }
        }, new WebWrite());
        assertEquals(web, back);
        assertEquals(new Color(10, 20, 30, 40), back.getSelectedColor());
        assertTrue(back.isSheetAtTop());
        assertFalse(back.isUnloadCheck());
        assertEquals(1, back.getListenerSize());
        assertEquals(web.getListener(0), back.getListener(0));
        assertArrayEquals(web.getToolBarManagers(), back.getToolBarManagers());
    }

    @Test
    void webWriteWithNoSelectedColorGivesNoColor() throws Exception {
        final WebWrite web = new WebWrite();
        // With no colour set, both colour getters must give null after reading, rather than a
        // default colour.
        web.setEmptyColor();
        WebWrite back = roundTrip(new Writable() {
            public void writeXML(XMLPrintWriter writer) {
                web.writeXML(writer);
            }
        }, new WebWrite());
        assertNull(back.getSelectedColor());
        assertNull(back.getColor());
    }

    @Test
    void sheetAttrAndClassVerifierReadBackWhatTheyWrote() throws Exception {
        final WorkSheetAttr attr = new WorkSheetAttr();
        attr.setDirection((byte) 1);
        attr.setIndexsToCopy("A1,B2");
        attr.setStartIndex(3);
        attr.setOppoEndIndex(7);
        attr.setCount(9);
        attr.setShowBlank(true);
        WorkSheetAttr a = roundTrip(new Writable() {
            public void writeXML(XMLPrintWriter writer) {
                attr.writeXML(writer);
            }
        }, new WorkSheetAttr());
        assertEquals(1, a.getDirection());
        assertEquals("A1,B2", a.getIndexsToCopy());
        assertEquals(3, a.getStartIndex());
        // The end index is never set, yet it reads back as -1. Setting the opposite end index does
        // not change it.
        assertEquals(-1, a.getEndIndex());
        assertEquals(7, a.getOppoEndIndex());
        assertEquals(9, a.getCount());
        assertTrue(a.isShowBlank());

        final WClassVerifier verifier = new WClassVerifier();
        verifier.getClassVerifyJob().setClassName("com.example.Check");
        WClassVerifier v = roundTrip(new Writable() {
            public void writeXML(XMLPrintWriter writer) {
                verifier.writeXML(writer);
            }
        }, new WClassVerifier());
        assertEquals("com.example.Check", v.getClassVerifyJob().getClassName());
    }

    @Test
    void aClonedClassVerifierHasItsOwnJob() throws Exception {
        WClassVerifier verifier = new WClassVerifier();
        verifier.getClassVerifyJob().setClassName("com.example.Check");
        // After the copy's class name is changed, the original must keep its own name, so the
        // clone cannot share the job object.
        WClassVerifier copy = (WClassVerifier) verifier.clone();
        copy.getClassVerifyJob().setClassName("com.example.Other");
        assertEquals("com.example.Check", verifier.getClassVerifyJob().getClassName());
    }

    @Test
    void chartBlockReadsBackItsBoundsChartsAndAttr() throws Exception {
        // The engine module is started in this test only, before the chart is written.
        new EngineModule().start();
        Chart chart = new Chart();
        chart.setTitle("Sales");
        final PolyChartBlock block = new PolyChartBlock(new ChartCollection(chart));
        block.setBlockName("c1");
        // The bounds are given in raw FU units, so the comparison after reading needs no unit
        // conversion.
        block.setBounds(new UnitRectangle(FU.getInstance(10), FU.getInstance(20), FU.getInstance(300), FU.getInstance(400)));
        PolyBlockAttr attr = new PolyBlockAttr();
        attr.setFreezeWidth(true);
        block.setBlockAttr(attr);
        PolyChartBlock back = roundTrip(new Writable() {
            public void writeXML(XMLPrintWriter writer) {
                block.writeXML(writer);
            }
        }, new PolyChartBlock());
        assertEquals("c1", back.getBlockName());
        assertEquals(block.getBounds(), back.getBounds());
        assertEquals(block.getChartCollection(), back.getChartCollection());
        assertEquals(attr, back.getBlockAttr());
    }
}
