/*
 * Runs a poly template block by executing each of its workbooks with the stored parameter map.
 * From each result it takes the first block of the first sheet and gathers these into one result
 * block. That block then takes the template's attributes, name and bounds. The constructor keeps
 * only the template block and the parameter map, which execute4Poly later reads.
 */
package com.fr.bi.report.core.cal;

import com.fr.bi.report.poly.BIAnalyPolyBlock;
import com.fr.bi.report.poly.BIPolyGEModelBlock;
import com.fr.bi.report.poly.BIPolyGEModelResBlock;
import com.fr.main.impl.WorkBook;
import com.fr.report.TemplateReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.A.A.A;
import com.fr.report.core.A.C.I;
import com.fr.report.poly.AnalyPolySheet;

import java.util.Iterator;
import java.util.Map;

public class BIPolyGEModelBlockExecuter extends I{

	private static final long serialVersionUID = 3142514542275903984L;
	private BIPolyGEModelBlock tplBlock;

	  public BIPolyGEModelBlockExecuter(TemplateReport tplReport, BIPolyGEModelBlock tplBlock, Map parameterMap, A conditions)
	  {
	    super(parameterMap);
	    this.tplBlock = tplBlock;
	  }

	  /**
	   * Sub-blocks are added in the order the template's workbook iterator returns them. With no
	   * workbooks, the result holds no sub-blocks but still carries the template's attributes,
	   * name and bounds. The casts require report 0 to be an AnalyPolySheet and its block 0 to be
	   * a BIAnalyPolyBlock.
	   */
	  public ResultBlock execute4Poly(int layerIndex, long executeTime) {
	    BIPolyGEModelResBlock block = new BIPolyGEModelResBlock();
	    for (Iterator wbIterator = this.tplBlock.getWBIterator(); wbIterator.hasNext(); ) {
	    	WorkBook wb = (WorkBook)wbIterator.next();
	    	BIAnalyPolyBlock  polyBlock = (BIAnalyPolyBlock)((AnalyPolySheet)wb.execute4Analysis(this.parameterMap).getReport(0)).getBlock(0);
	      block.addResBlock(polyBlock);
	    }

	    block.setBlockAttr(this.tplBlock.getBlockAttr());
	    block.setBlockName(this.tplBlock.getBlockName());
	    block.setBounds(this.tplBlock.getBounds());
	    return block;
	  }

}
