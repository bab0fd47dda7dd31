/*
 * Logs a relation that is still being generated, with the count completed so far. isRunning is
 * true, and the JSON adds completed and running. completed is not written to XML, and this class
 * has no no-argument constructor.
 */
package com.fr.bi.log;

import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.json.JSONObject;

/**
 * 正在生成的关联，已完成completed个分组。
 */
public class BIConnnectionRunningLog extends BIConnectionLog {

	private int completed;

	public BIConnnectionRunningLog(ColumnFieldKey key, long time, int completed) {
		super(key, time);
		this.completed = completed;
	}

	@Override
	public boolean isRunning() {
		return true;
	}

	@Override
	public JSONObject createJSON() throws Exception {
		JSONObject jo = super.createJSON();
		jo.put("completed", completed);
		jo.put("running", true);
		return jo;
	}

	@Override
	protected String getXMLTag() {
		return "bi_connection_running_log";
	}
}
