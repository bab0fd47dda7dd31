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
 * Chart executor whose data comes from the BI session named by sessionID, not from the template's
 * own table data.
 */
public class CubeChartExecutor extends B{
	private static final long serialVersionUID = -8188108711134007280L;

	private ChartWidget widget;
	
	private String sessionID;
	
	public CubeChartExecutor(TemplateReport tr, PolyChartBlock ca,
            ChartWidget widget, String sessionID, Map parameterMap, A reportFCS) {
        super(tr, ca, parameterMap, reportFCS);
        this.widget = widget;
        this.sessionID = sessionID;
    }

    @Override
    public ResultBlock execute4Poly(int pageNum, long timestamp) {
    	BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) r.B(sessionID);
    	// With no session info for this ID, no result block is produced.
    	if(info == null){
            return null;
        }
    	BIChartSetting chartSetting = widget.getChartSetting();
    	BITargetBind targetBind = widget.getTargetBind();
    	BIDimension[] dimensions = widget.getDimensions();
    	BISumaryTarget[] targets = widget.getTargets();
    	BaseChartCollection chartCollection = tplBlock.getChartCollection();
    	// The widget is marked as having no next page before any data is built.
    	info.setWidgetHasNextPage(widget.getWidgetName(), false);
		if (chartSetting != null) {
			// One TableData is built and shared by every chart in the collection. With no chart
			// setting, the charts keep their existing data.
			TableData tableData = chartSetting.createTableData(dimensions, targets, targetBind, info);
			int n = chartCollection.getChartCount();
			for (int i = 0; i < n; i++) {
				// Each filter definition must be a TableDataDefinition or the cast throws. Charts
				// without one are skipped.
				TableDataDefinition filterDefinition = (TableDataDefinition) chartCollection.getChartWithIndex(i).getFilterDefinition();
				if (filterDefinition != null){
					filterDefinition.setTableData(tableData);
				}
			}
		}
        // Rendering must come after the table data is swapped in, or the charts draw the old data.
        return super.execute4Poly(pageNum, timestamp);
    }
    
    @Override
    protected AnalyChartBlock createAnalyChartBlock(BaseChartPainter painter) {
    	return new BIPolyAnalyChartBlock(painter);
    }
    
    @Override
    protected void release(long timeStamp){
    	super.release(timeStamp);
    }
}
