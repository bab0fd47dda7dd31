/*
 * Holds one schema's table translators in a map keyed by the upper-cased source table name, so
 * table lookups ignore letter case. Saving creates or updates a BITranslatedDBTable and stores it
 * back under that key. readXML rebuilds the entries from child elements, and clone copies every
 * table.
 */
package com.fr.bi.aconfig;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BITranslatedDBSchema implements XMLable{

	private static final long serialVersionUID = -4954300586155167800L;
	
	public static final String XML_TAG = "BITranslatedDBSchema";

	private String schemaName;

	/**
	 * Keys are always dbTableName.toUpperCase(). Every put in this class follows that rule, and
	 * getTableTranslater relies on it.
	 */
	private Map<String, BITranslatedDBTable> translatedTables = new HashMap<String, BITranslatedDBTable>();

	public BITranslatedDBSchema() {
		super();
	}

	public BITranslatedDBSchema(String schemaName) {
		this.schemaName = schemaName;
	}
	
	public String getSchemaName() {
		return schemaName;
	}

	public Iterator<BITranslatedDBTable> getAllTableTranslatorIterator(){
		// Copies the values into a new list, so callers iterate a snapshot. The order follows the
		// HashMap and is not fixed, and it also decides the order of tables in writeXML.
		List<BITranslatedDBTable> tableTranslators = new ArrayList<BITranslatedDBTable>();
		Set<String> keyset = translatedTables.keySet();
		Iterator<String> it = keyset.iterator();
		while (it.hasNext()) {
			tableTranslators.add(translatedTables.get(it.next()));
		}
		return tableTranslators.iterator();
	}
	
	public BITableTranslater getTableTranslater(String tableName){
		// tableName must be non-null. The result is null when no translator is stored for it.
		return translatedTables.get(tableName.toUpperCase());
	}
	
	public void saveTableTranslater(String dbTableName, String translatedTableName, JSONArray translatedJSAry, boolean overwrite) throws JSONException {
		BITranslatedDBTable translatedTable = translatedTables.get(dbTableName.toUpperCase());
		if(translatedTable==null){
			translatedTable = new BITranslatedDBTable(dbTableName);
		}
		translatedTable.saveTableTranslater(translatedTableName, translatedJSAry, overwrite);
		// The put is needed only for a newly created table. For an existing one it stores the same
		// object under the same key, so nothing changes.
		translatedTables.put(dbTableName.toUpperCase(), translatedTable);
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.attr("name", schemaName);
		Iterator<BITranslatedDBTable> tableIterator = getAllTableTranslatorIterator();
		while(tableIterator.hasNext()){
			BITranslatedDBTable translatedTable = tableIterator.next();
			translatedTable.writeXML(writer);
		}
		writer.end();
	}

	@Override
	public void readXML(XMLableReader reader) {
		if(reader.isAttr()){
			this.schemaName = reader.getAttrAsString("name", null);
		} else if(reader.isChildNode()){
			if(BITranslatedDBTable.XML_TAG.equals(reader.getTagName())){
				BITranslatedDBTable translatedTable = new BITranslatedDBTable();
				reader.readXMLObject(translatedTable);
				// The table's source attribute must be present, because that name is upper-cased
				// to form the key.
				translatedTables.put(translatedTable.getDbTableName().toUpperCase(), translatedTable);
			}
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		BITranslatedDBSchema schema = (BITranslatedDBSchema) super.clone();
		// A new map receives clones of every table, so the copy shares no table objects with this
		// schema.
		schema.translatedTables = new HashMap<String, BITranslatedDBTable>();
		Iterator<BITranslatedDBTable> traTabIt = getAllTableTranslatorIterator();
		while(traTabIt.hasNext()){
			BITranslatedDBTable oldTable = traTabIt.next();
			BITranslatedDBTable newTable = (BITranslatedDBTable) oldTable.clone();
			schema.translatedTables.put(newTable.getDbTableName().toUpperCase(), newTable);
		}
		return schema;
	}

}
