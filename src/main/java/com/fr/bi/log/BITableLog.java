/*
 * Base class of the per-table logs of a cube generation: the table's identity from
 * BIAbstractTableDefine plus a time in milliseconds. Subclasses pick the XML tag and may add
 * attributes through writeContent, which runs before the element is closed. readXML reads the
 * common attributes back, with defaults when they are absent.
 */
package com.fr.bi.log;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 一张表在一次Cube生成中的日志：表和耗时（毫秒）。
 */
public abstract class BITableLog extends BIAbstractTableDefine {
	private static final long serialVersionUID = 1L;

	protected long time;

	public BITableLog() {
	}

	public BITableLog(BITableKey key, long time) {
		super(key);
		this.time = time;
	}

	public boolean isRunning() {
		return false;
	}

	/**
	 * Subclasses that track columns add the column times to this value.
	 */
	public long getTotalTime() {
		return time;
	}

	@Override
	public JSONObject createJSON() throws Exception {
		JSONObject jo = super.createJSON();
		jo.put("time", time);
		return jo;
	}

	protected abstract String getXMLTag();

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(getXMLTag());
		writer.attr("dbName", getDbName()).attr("schema", getSchema()).attr("tableName", getTableName())
				.attr("dbLink", getDBLink()).attr("time", String.valueOf(time));
		writeContent(writer);
		writer.end();
	}

	protected void writeContent(XMLPrintWriter writer) {
	}

	public void readXML(XMLableReader reader) {
		setDbName(reader.getAttrAsString("dbName", ""));
		setSchema(reader.getAttrAsString("schema", null));
		setTableName(reader.getAttrAsString("tableName", ""));
		setDBLink(reader.getAttrAsString("dbLink", null));
		// An absent time reads as 0, and a non-numeric one throws NumberFormatException.
		time = Long.parseLong(reader.getAttrAsString("time", "0"));
	}
}
