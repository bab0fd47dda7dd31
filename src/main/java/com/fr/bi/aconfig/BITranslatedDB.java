/*
 * Holds the translated display names for one database connection, grouped into per-schema
 * BITranslatedDBSchema objects kept in an array. Lookups and saves first pick a schema by name,
 * where null matches only null and other names match ignoring case, then delegate to that schema's
 * table map. readXML rebuilds the array and clone deep-copies it.
 */
package com.fr.bi.aconfig;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class BITranslatedDB implements XMLable {

	private static final long serialVersionUID = -9110829054089342636L;

	public static final String XML_TAG = "BITranslatedDB";

	private String connectionName;

	/**
	 * Starts empty, never null, and grows by one each time a new schema is saved or read.
	 */
	private BITranslatedDBSchema[] translatedSchemas = new BITranslatedDBSchema[0];

	public BITranslatedDB() {
		super();
	}

	public BITranslatedDB(String name) {
		connectionName = name;
	}
	
	public String getConnectionName() {
		return connectionName;
	}

	public BITableTranslater getTableTranslater(String schemaName, String tableName) {
		for(int i=0;i<translatedSchemas.length;i++) {
			// The first matching schema wins. The result is null when no schema matches or when
			// the matching schema has no translator for the table.
			if(schemaName==null&&translatedSchemas[i].getSchemaName()==null
					|| schemaName!=null&&schemaName.equalsIgnoreCase(translatedSchemas[i].getSchemaName())) {
				return translatedSchemas[i].getTableTranslater(tableName);
			}
		}
		return null;
	}

	/**
	 * The schema is found as getTableTranslater finds it, ignoring case. When none matches, a new
	 * schema is appended and then filled.
	 */
	public void saveTableTranslater(String schemaName, String dbTableName, String translatedTableName,
			JSONArray translatedJSAry, boolean overwrite) throws JSONException {
		BITranslatedDBSchema translatedSchema = null;
		for(int i=0; i<translatedSchemas.length; i++) {
			if(schemaName==null ? translatedSchemas[i].getSchemaName()==null : schemaName.equalsIgnoreCase(translatedSchemas[i].getSchemaName())) {
				translatedSchema = translatedSchemas[i];
				break;
			}
		}
		if(translatedSchema==null) {
			translatedSchema = new BITranslatedDBSchema(schemaName);
			// ArrayUtils.add returns the enlarged array, which must be assigned back for the new
			// schema to be kept.
			translatedSchemas = (BITranslatedDBSchema[]) ArrayUtils.add(translatedSchemas, translatedSchema);
		}
		translatedSchema.saveTableTranslater(dbTableName, translatedTableName, translatedJSAry, overwrite);
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.attr("name", connectionName);
		for (int i = 0; i < translatedSchemas.length; i++) {
			translatedSchemas[i].writeXML(writer);
		}
		writer.end();
	}

	@Override
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// The attribute pass resets the schema array, so reading into a reused object drops
			// the earlier schemas before the child nodes append new ones.
			this.connectionName = reader.getAttrAsString("name", null);
			this.translatedSchemas = new BITranslatedDBSchema[0];
		} else if (reader.isChildNode()) {
			if (BITranslatedDBSchema.XML_TAG.equals(reader.getTagName())) {
				BITranslatedDBSchema schema = new BITranslatedDBSchema();
				// The schema is added before it is read; because the array holds the reference,
				// readXMLObject fills it in place.
				translatedSchemas = (BITranslatedDBSchema[]) ArrayUtils.add(translatedSchemas, schema);
				reader.readXMLObject(schema);
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		BITranslatedDB db = (BITranslatedDB) super.clone();
		// The copy gets a fresh array of cloned schemas, so changing its tables leaves this object
		// untouched.
		db.translatedSchemas = new BITranslatedDBSchema[translatedSchemas.length];
		for(int i=0;i<translatedSchemas.length;i++) {
			db.translatedSchemas[i] = (BITranslatedDBSchema) translatedSchemas[i].clone();
		}
		return db;
	}

}
