/*
 * Template chart block that carries a BI chart widget and a session ID and hands both to a
 * CubeChartExecutor when an executer is requested.
 */
package com.fr.bi.cube.engine.chart;

import com.fr.bi.report.widget.ChartWidget;
import com.fr.report.TemplateReport;
import com.fr.report.core.A.A.A;
import com.fr.report.core.A.C.I;
import com.fr.report.poly.PolyChartBlock;

import java.util.Collections;
import java.util.Map;

public class PolyCubeChartBlock extends PolyChartBlock{

	private static final long serialVersionUID = -4978104545167751898L;
	private ChartWidget widget;
	private String sessionID;
	 
	public PolyCubeChartBlock(ChartWidget widget, String sessionID){
		this.widget = widget;
		this.sessionID = sessionID;
	}
	
	@Override
	public I createExecuter(TemplateReport report, Map parameters, A polyCalculator) {
        PolyCubeChartBlock tplBlock = null;
        try {
        	// The executor is given a clone of this block rather than the block itself; a clone
        	// failure is rethrown as an unchecked exception.
        	tplBlock = (PolyCubeChartBlock) this.clone();
        } catch (CloneNotSupportedException cne) {
            throw new RuntimeException(cne);
        }
        Map para = parameters;
        // A null parameter map is replaced by an empty map, so the executor always receives a map.
        if (para == null) {
            para = Collections.EMPTY_MAP;
        }
        return  new CubeChartExecutor(report, tplBlock, widget, this.sessionID, para, polyCalculator);
	}
}
