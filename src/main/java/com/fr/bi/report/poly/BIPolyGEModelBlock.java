/*
 * Collects the workbooks of several widgets in the order they are added. When the report runs, it
 * hands a clone of itself to BIPolyGEModelBlockExecuter, which reaches the workbooks through
 * getWBIterator. Name, bounds and block attributes are plain settable fields. readXML and writeXML
 * do nothing, so only the in-memory state counts.
 */
package com.fr.bi.report.poly;

import com.fr.bi.report.core.cal.BIPolyGEModelBlockExecuter;
import com.fr.main.impl.WorkBook;
import com.fr.report.TemplateReport;
import com.fr.report.core.A.A.A;
import com.fr.report.core.A.C.I;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A block that shows several widgets' workbooks together, computed one after the other.
 */
public class BIPolyGEModelBlock implements TemplateBlock, Cloneable {
	private static final long serialVersionUID = -3606993585104212207L;
	/**
	 * Kept in the order added, and the iterator returns them in that order.
	 */
	private List<WorkBook> workBooks = new ArrayList<WorkBook>();
	private String blockName;
	private UnitRectangle bounds = new UnitRectangle();
	private PolyBlockAttr blockAttr = new PolyBlockAttr();

	public void addWorkBook(WorkBook book) {
		workBooks.add(book);
	}

	public Iterator getWBIterator() {
		return workBooks.iterator();
	}

	public I createExecuter(TemplateReport report, Map parameterMap, A paramSource) {
		BIPolyGEModelBlock block;
		try {
			// Object.clone copies the fields shallowly, so the executer's copy shares this block's
			// workbook list, bounds and attributes.
			block = (BIPolyGEModelBlock) clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this branch is not expected to run; the checked
			// exception is wrapped only to fit the method signature.
			throw new RuntimeException(e);
		}
		return new BIPolyGEModelBlockExecuter(report, block, parameterMap, paramSource);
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

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
	}
}
