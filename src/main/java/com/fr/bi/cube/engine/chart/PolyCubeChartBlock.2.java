package com.fr.bi.cube.engine.chart;

import com.fr.bi.report.widget.ChartWidget;
import com.fr.report.TemplateReport;
import com.fr.report.core.A.A.A;
import com.fr.report.core.A.C.I;
import com.fr.report.poly.PolyChartBlock;

import java.util.Collections;
import java.util.Map;

public class PolyCubeChartBlock extends PolyChartBlock {

	private static final long serialVersionUID = -4978104545167751898L;

	private ChartWidget widget;
	
	private String sessionID;
	
	public PolyCubeChartBlock(ChartWidget widget, String sessionID) {
		this.widget = widget;
		this.sessionID = sessionID;
	}
	
	@Override
    public I createExecuter(TemplateReport tr, Map parameterMap,
            A reportFCSServlet) {
        PolyCubeChartBlock polyChartBlock;
        try {
            // The executor works on a clone, not on this block. The checked exception is rethrown
            // unchecked because createExecuter declares none.
            polyChartBlock = (PolyCubeChartBlock)clone();        
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        
        // A null parameter map becomes an empty one, so the executor never receives null.
        if(parameterMap == null) {
            parameterMap = Collections.emptyMap();
        }
        
        return new CubeChartExecutor(tr, polyChartBlock, widget, sessionID, parameterMap, reportFCSServlet);
    }

}
