/*
 * Executes a chart block for a BI widget. Before the inherited poly execution it looks up the
 * design session info for the stored session ID and returns null if none is found. Otherwise it
 * clears the widget's has-next-page flag and has the chart setting build one TableData from the
 * widget's dimensions, targets and target binding. It then points the filter definition of every
 * chart in the template block at that table data, so those charts draw from the same data.
 * Analysis results are wrapped in BIPolyAnalyChartBlock.
 */
package com.fr.bi.cube.engine.chart;

import com.fr.base.TableData;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.poly.BIPolyAnalyChartBlock;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.bi.report.widget.ChartWidget;
import com.fr.bi.report.widget.chart.BIChartSetting;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.report.TemplateReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.A.A.A;
import com.fr.report.core.A.A.B;
import com.fr.report.poly.AnalyChartBlock;
import com.fr.report.poly.PolyChartBlock;
import com.fr.web.core.A.r;

import java.util.Map;

/**
 * Cube图表执行器 
 *
 */
public class CubeChartExecutor extends B {
	private static final long serialVersionUID = -8188108711134007280L;
	private ChartWidget widget;
	private String sessionID;
	
	public CubeChartExecutor(TemplateReport report, PolyChartBlock tplBlock, ChartWidget widget, String sessionID, Map parameters, A polyCalculator) {
		super(report, tplBlock, parameters, polyCalculator);
		this.widget = widget;
		this.sessionID = sessionID;
	}

	@Override
	public ResultBlock execute4Poly(int layerIndex, long timeStamp) {
		BIDesignSessionIDInfo info = (BIDesignSessionIDInfo)r.B(sessionID);
		// Without session info there is nothing to build table data from, so no result block is
		// produced.
		if(info == null) {
			return null;
		}
		BIChartSetting chartSetting = widget.getChartSetting();
		BITargetBind targetBind = widget.getTargetBind();
		BIDimension[] dims = widget.getDimensions();
		BISumaryTarget[] summaryTargets = widget.getTargets();
		BaseChartCollection bcc = (BaseChartCollection)this.tplBlock.getChartCollection();
		info.setWidgetHasNextPage(widget.getWidgetName(), false);
		// With no chart setting, the charts keep whatever table data their definitions already
		// hold.
		if(chartSetting != null) {
			TableData td = chartSetting.createTableData(dims, summaryTargets, targetBind, info);
			int chartCount  = bcc.getChartCount();
			for(int i = 0; i < chartCount; i++) {
	        	TableDataDefinition definition = (TableDataDefinition)bcc.getChartWithIndex(i).getFilterDefinition();
	    	    // Charts whose filter definition is null keep their own data source.
	    	    if(definition != null) {
	    	    	definition.setTableData(td);
	    	    }
	        }
		}
		return super.execute4Poly(layerIndex, timeStamp);
	}
	
	@Override
	protected AnalyChartBlock createAnalyChartBlock(BaseChartPainter painter) {
	    return new BIPolyAnalyChartBlock(painter);
	}
	
	@Override
	protected void release(long timeStamp) {
        super.release(timeStamp);
    }
}
