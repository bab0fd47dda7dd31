/*
 * Logs a relation whose cube generation finished, and adds only its own XML tag to
 * BIConnectionLog. The no-argument constructor leaves key null until readXML fills it.
 */
package com.fr.bi.log;

import com.fr.bi.cube.engine.store.ColumnFieldKey;

/**
 * 生成完成的关联。
 */
public class BIConnectionCorrectLog extends BIConnectionLog {
	public static final String XML_TAG = "bi_connection_log";

	public BIConnectionCorrectLog() {
	}

	public BIConnectionCorrectLog(ColumnFieldKey key, long time) {
		super(key, time);
	}

	@Override
	protected String getXMLTag() {
		return XML_TAG;
	}
}
