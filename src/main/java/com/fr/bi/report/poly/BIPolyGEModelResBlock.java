/*
 * Holds the finished blocks of several widgets in the order they are added, and renders them as
 * one HTML div with each block's tag as a child, in that order. writeHtml, getTag and
 * getContentTag all lead to the same div. The size is taken straight from the bounds, and the XML
 * methods are empty, so nothing is saved or restored.
 */
package com.fr.bi.report.poly;

import com.fr.report.Report;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * The computed blocks of several widgets shown together, one after the other in a div.
 */
public class BIPolyGEModelResBlock implements BIAnalyPolyBlock {
	private static final long serialVersionUID = -1873553457427364120L;
	/**
	 * The order of this list is the order the blocks are shown in.
	 */
	private List<BIAnalyPolyBlock> blocks = new ArrayList<BIAnalyPolyBlock>();
	private String blockName;
	private UnitRectangle bounds = new UnitRectangle();
	/**
	 * Unlike bounds, this has no default and stays null until setBlockAttr is called.
	 */
	private PolyBlockAttr blockAttr;
	private Report report;

	public BIPolyGEModelResBlock() {
	}

	public void addResBlock(BIAnalyPolyBlock block) {
		blocks.add(block);
	}

	public void writeHtml(Tag tag, HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt) {
		// Appends the combined div under the caller's tag.
		tag.sub(getTag(writer, hchr, index, opt));
	}

	public Tag getTag(HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt) {
		return getContentTag(writer, hchr, index, opt);
	}

	public Tag getContentTag(HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt) {
		Tag tag = new Tag("div");
		// Every child gets the same index, writers and repository. An empty list gives an empty
		// div.
		for (BIAnalyPolyBlock block : blocks) {
			tag.sub(block.getTag(writer, hchr, index, opt));
		}
		return tag;
	}

	public String getBlockName() {
		return blockName;
	}

	public void setBlockName(String name) {
		this.blockName = name;
	}

	public UnitRectangle getBounds() {
		return bounds;
	}

	public void setBounds(UnitRectangle bounds) {
		this.bounds = bounds;
	}

	public PolyBlockAttr getBlockAttr() {
		return blockAttr;
	}

	public void setBlockAttr(PolyBlockAttr attr) {
		this.blockAttr = attr;
	}

	public boolean isCells() {
		return false;
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public UNIT getEffectiveWidth() {
		// The effective size is just the width and height of the bounds; the content is not
		// measured.
		return bounds.width;
	}

	public UNIT getEffectiveHeight() {
		return bounds.height;
	}

	public void writeCommonXML(XMLPrintWriter writer) {
	}

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
	}
}
