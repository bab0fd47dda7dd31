/*
 * Logs a table that is still being read from the database, with the rows read so far. isRunning is
 * true, and the JSON adds completed and running. completed is not written to XML, and this class
 * has no no-argument constructor.
 */
package com.fr.bi.log;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.json.JSONObject;

/**
 * 正在从数据库读取的表，已读completed行。
 */
public class BITableRunningLog extends BITableLog {
	private static final long serialVersionUID = 1L;

	private int completed;

	public BITableRunningLog(BITableKey key, long time, int completed) {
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
		return "bi_table_running_log";
	}
}
