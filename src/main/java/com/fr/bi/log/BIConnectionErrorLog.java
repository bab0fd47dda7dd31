/*
 * Logs a relation whose generation failed, together with its error text. The text goes into the
 * JSON under "error", is written as an attribute after the common ones, and is read back in
 * readContent.
 */
package com.fr.bi.log;

import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 生成失败的关联和错误信息。
 */
public class BIConnectionErrorLog extends BIConnectionLog implements ErrorLog {

	private String error;

	public BIConnectionErrorLog() {
	}

	public BIConnectionErrorLog(ColumnFieldKey key, String error) {
		// The time of a failed relation is stored as 0.
		super(key, 0);
		this.error = error;
	}

	@Override
	public JSONObject createJSON() throws Exception {
		JSONObject jo = super.createJSON();
		jo.put("error", error);
		return jo;
	}

	@Override
	protected String getXMLTag() {
		return "XMLable";
	}

	@Override
	protected void writeContent(XMLPrintWriter writer) {
		writer.attr("error", error);
	}

	@Override
	protected void readContent(XMLableReader reader) {
		error = reader.getAttrAsString("error", null);
	}
}
