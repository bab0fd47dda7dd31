/*
 * Holds a table widget's view setting, page number and node expander, all filled from JSON by
 * parseJSON and read when the summary block is built. createBIBlock passes the widget itself, the
 * session id and the current page to a PolyCubeECBlock, so parseJSON or setPage must run before
 * the block is created for the right page to show.
 */
package com.fr.bi.report.widget;

import com.fr.bi.cube.engine.report.sumary.PolyCubeECBlock;
import com.fr.bi.cube.engine.result.NodeExpander;
import com.fr.bi.report.data.BITableReportSetting;
import com.fr.json.JSONObject;
import com.fr.report.poly.TemplateBlock;

/**
 * Widget下展示的表格
 */
public class TableWidget extends BISumaryWidget {
	// 表格展示用的表格数据
	private BITableReportSetting data;
	/**
	 * Stays at the first page when the JSON has no page key and setPage is never called.
	 */
	private int page = 1;
	private NodeExpander expander = new NodeExpander();

	@Override
	protected TemplateBlock createBIBlock(String sessionID) {
		return new PolyCubeECBlock(this, sessionID, page);
	}

	protected BITableReportSetting createEmptyReportSetting() {
		return new BITableReportSetting();
	}

	@Override
	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo, userId);
		// data is only created when the JSON has a view key, and setSelectedSwitchable relies on
		// it; a view that is not an object leaves an empty setting.
		if (jo.has("view")) {
			data = this.createEmptyReportSetting();
			Object view = jo.get("view");
			if (view instanceof JSONObject) {
				data.parseJSON((JSONObject) view);
			}
		}
		if (jo.has("page")) {
			page = jo.getInt("page");
		}
		if(jo.has("expander")) {
			expander = new NodeExpander();
			expander.parseJSON(jo.getJSONArray("expander"));
		}
	}

	public BITableReportSetting getReportSetting() {
		return data;
	}

	/**
	 * 将sid的值设置给data中的注入字段
	 */
	@Override
	public void setSelectedSwitchable(String selectedSwitchable) {

		data.setSelectedSwitchable(selectedSwitchable);
	}

	@Override
	public void setPage(int page) {
		this.page = page;
	}

	public NodeExpander getPageExpander() {
		return expander;
	}


}
