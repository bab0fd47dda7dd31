/*
 * Base class of the per-relation logs of a cube generation: a field key with its relation path,
 * plus a time. createJSON and writeXML read the key and readXML rebuilds it, so key must be set,
 * by the constructor or by readXML, before either is called. Subclasses choose the XML tag and add
 * attributes through writeContent and readContent. Those hooks run after the common attributes and
 * before the relation children.
 */
package com.fr.bi.log;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.json.CreateJSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条关联（字段及其关联路径）在一次Cube生成中的日志。
 */
public abstract class BIConnectionLog implements CreateJSON {

	protected ColumnFieldKey key;
	protected long time;

	public BIConnectionLog() {
	}

	public BIConnectionLog(ColumnFieldKey key, long time) {
		this.key = key;
		this.time = time;
	}

	public ColumnFieldKey getColumnFieldKey() {
		return key;
	}

	public boolean isRunning() {
		return false;
	}

	public long getTime() {
		return time;
	}

	public JSONObject createJSON() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("connection_name", key.getDbName());
		jo.put("schema_name", key.getSchema());
		jo.put("table_name", key.getTableName());
		jo.put("field_name", key.getFieldName());
		JSONArray relations = new JSONArray();
		// A key with no relations still gets an empty relations array in the JSON.
		if (key.getRelations() != null) {
			for (BITableRelation r : key.getRelations()) {
				relations.put(r.createJSON());
			}
		}
		jo.put("relations", relations);
		jo.put("time", time);
		return jo;
	}

	protected abstract String getXMLTag();

	/**
	 * All attributes must be written before any child element, so writeContent runs right after
	 * the common attributes and before the relations.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(getXMLTag());
		writer.attr("dbName", key.getDbName()).attr("schema", key.getSchema()).attr("tableName", key.getTableName())
				.attr("dbLink", key.getDBLink()).attr("field", key.getFieldName()).attr("time", String.valueOf(time));
		writeContent(writer);
		if (key.getRelations() != null) {
			for (BITableRelation r : key.getRelations()) {
				r.writeXML(writer);
			}
		}
		writer.end();
	}

	protected void writeContent(XMLPrintWriter writer) {
	}

	public void readXML(XMLableReader reader) {
		// Absent attributes fall back to "" for the database, table and field, and to null for the
		// schema and db link.
		BITableRelation.BITableField field = new BITableRelation.BITableField(reader.getAttrAsString("dbName", ""),
				reader.getAttrAsString("schema", null), reader.getAttrAsString("tableName", ""),
				reader.getAttrAsString("dbLink", null), reader.getAttrAsString("field", ""));
		// time is stored as a decimal string. An absent attribute reads as 0, and a non-numeric
		// one throws NumberFormatException.
		time = Long.parseLong(reader.getAttrAsString("time", "0"));
		// Subclass attributes are read here, before readXMLObject moves on to the child elements.
		readContent(reader);
		final List<BITableRelation> relations = new ArrayList<BITableRelation>();
		// Each child element with BITableRelation's tag becomes one relation, in document order.
		// Other child elements are skipped.
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader r) {
				if (r.isChildNode() && BITableRelation.XML_TAG.equals(r.getTagName())) {
					BITableRelation relation = new BITableRelation();
					r.readXMLObject(relation);
					relations.add(relation);
				}
			}
		});
		// The key is rebuilt last, so a log with no relation children gets an empty array rather
		// than null.
		key = new ColumnFieldKey(field, relations.toArray(new BITableRelation[relations.size()]));
	}

	protected void readContent(XMLableReader reader) {
	}
}
