/*
 * Logs a table whose generation failed, together with its error text. The text goes into the JSON,
 * is written as an attribute after the common ones, and is read right after the base attributes in
 * readXML.
 */
package com.fr.bi.log;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 生成失败的表和错误信息。
 */
public class BITableErrorLog extends BITableLog implements ErrorLog {
	private static final long serialVersionUID = 1L;
	public static final String XML_TAG = "error_log";

	private String error;

	public BITableErrorLog() {
	}

	public BITableErrorLog(BITableKey key, String error) {
		// The time of a failed table is stored as 0.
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
		return XML_TAG;
	}

	@Override
	protected void writeContent(XMLPrintWriter writer) {
		writer.attr("error", error);
	}

	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		error = reader.getAttrAsString("error", null);
	}
}
