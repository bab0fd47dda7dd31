/*
 * Logs a table whose read finished, keeping index progress for each column in insertion order.
 * Each info_column call replaces that column's entry with {time, completed}, where -1 marks a
 * finished column. getTotalTime and createJSON read those entries. The columns appear only in the
 * JSON, not in the XML the base class writes.
 */
package com.fr.bi.log;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 读取完成的表，记录各列索引的生成进度。
 */
public class BITableCorrectLog extends BITableLog {
	private static final long serialVersionUID = 1L;
	public static final String XML_TAG = "bi_table_log";

	private Map<String, long[]> columns = new LinkedHashMap<String, long[]>();

	public BITableCorrectLog() {
	}

	public BITableCorrectLog(BITableKey key, long time) {
		super(key, time);
	}

	/**
	 * 列正在生成，已完成completed行
	 */
	public void info_column(String column, long time, int completed) {
		columns.put(column, new long[]{time, completed});
	}

	/**
	 * 列已生成完：完成行数记为-1
	 */
	public void info_column(String column, long time) {
		columns.put(column, new long[]{time, -1});
	}

	@Override
	public long getTotalTime() {
		// Adds each column's time to the table's own time. For example, a table time of 500 with
		// columns of 200 and 300 gives 1000.
		long total = time;
		for (long[] c : columns.values()) {
			total += c[0];
		}
		return total;
	}

	@Override
	public JSONObject createJSON() throws Exception {
		JSONObject jo = super.createJSON();
		JSONArray ja = new JSONArray();
		for (Map.Entry<String, long[]> e : columns.entrySet()) {
			JSONObject c = new JSONObject();
			c.put("field_name", e.getKey());
			c.put("time", e.getValue()[0]);
			// A completed count of 0 or more means the column is still running. -1 means it is
			// done, and then completed is left out.
			c.put("running", e.getValue()[1] >= 0);
			if (e.getValue()[1] >= 0) {
				c.put("completed", e.getValue()[1]);
			}
			ja.put(c);
		}
		jo.put("columns", ja);
		jo.put("total_time", getTotalTime());
		return jo;
	}

	@Override
	protected String getXMLTag() {
		return XML_TAG;
	}
}
