/*
 * Maps one source table to a translated table name and keeps per-column translations in a map
 * keyed by the upper-cased source field name. As a BITableTranslater it answers name lookups.
 * saveTableTranslater merges a JSON array of field entries and applies the overwrite flag at both
 * table and field level. writeXML, readXML and clone keep the same key rule.
 */
package com.fr.bi.aconfig;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BITranslatedDBTable implements BITableTranslater, XMLable {

	private static final long serialVersionUID = -5873628092889628915L;

	public static final String XML_TAG = "BITranslatedDBTable";

	private String dbTableName;

	private String translatedTableName;

	private Map<String, BITranslatedDBTableField> translatedFields = new HashMap<String, BITranslatedDBTableField>();

	public BITranslatedDBTable() {
		super();
	}

	public BITranslatedDBTable(String tableName) {
		this.dbTableName = tableName;
	}
	
	public String getDbTableName() {
		return dbTableName;
	}

	public Iterator<BITranslatedDBTableField> getAllFieldsTranslatorIterator(){
		List<BITranslatedDBTableField> fieldTranslators = new ArrayList<BITranslatedDBTableField>();
		Set<String> keyset = translatedFields.keySet();
		Iterator<String> it = keyset.iterator();
		while (it.hasNext()) {
			fieldTranslators.add(translatedFields.get(it.next()));
		}
		return fieldTranslators.iterator();
	}

	@Override
	public String translateFieldName(String dbFieldName) {
		// The lookup ignores letter case, and dbFieldName must be non-null. The result is null
		// when no translation is stored for the field.
		BITranslatedDBTableField translatedField = translatedFields.get(dbFieldName.toUpperCase());
		if(translatedField!=null){
			return translatedField.getTranslatedFieldName();
		}
		return null;
	}

	@Override
	public String translateTableName(String connectionName, String dbTableName) {
		// Both arguments are ignored; the stored name, possibly null, is returned for any
		// connection and table.
		return translatedTableName;
	}

	public void saveTableTranslater(String translatedTableName, JSONArray translatedFieldsJSAry, boolean overwrite) throws JSONException {
		// Without overwrite, an existing non-blank name is kept. For example, if Sales is stored
		// and Revenue arrives with overwrite false, Sales stays; if the stored name is null or
		// blank, Revenue is taken.
		if(overwrite||StringUtils.isBlank(this.translatedTableName)){
			this.translatedTableName = translatedTableName;
		}
		int len = translatedFieldsJSAry.length();
		for(int i=0;i<len;i++){
			JSONObject translatedFieldJS = translatedFieldsJSAry.getJSONObject(i);
			String dbFieldName = translatedFieldJS.getString("field_name");
			String translatedFieldName = null;
			// field_name_text is optional. When it is absent a null translated name is passed on,
			// which still replaces a blank name, or any name when overwrite is set.
			if(translatedFieldJS.has("field_name_text")){
				translatedFieldName = translatedFieldJS.getString("field_name_text");
			}
			BITranslatedDBTableField translatedField = translatedFields.get(dbFieldName.toUpperCase());
			if(translatedField==null){
				translatedField = new BITranslatedDBTableField(dbFieldName);
			}
			translatedField.saveTranslatedFieldName(translatedFieldName, overwrite);
			// The key comes from the stored field's own name upper-cased, so a later entry
			// differing only in case updates the same field instead of adding a new one.
			translatedFields.put(translatedField.getDbFieldName().toUpperCase(), translatedField);
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// The attribute names source and translated are the ones readXML reads back.
		writer.attr("source", dbTableName).attr("translated", translatedTableName);
		Iterator<BITranslatedDBTableField> fieldTraItr = getAllFieldsTranslatorIterator();
		while(fieldTraItr.hasNext()){
			BITranslatedDBTableField translatedField = fieldTraItr.next();
			translatedField.writeXML(writer);
		}
		writer.end();
	}

	@Override
	public void readXML(XMLableReader reader) {
		if(reader.isAttr()){
			this.dbTableName = reader.getAttrAsString("source", null);
			this.translatedTableName = reader.getAttrAsString("translated", null);
		} else if(reader.isChildNode()){
			if(BITranslatedDBTableField.XML_TAG.equals(reader.getTagName())){
				BITranslatedDBTableField translatedField = new BITranslatedDBTableField();
				reader.readXMLObject(translatedField);
				translatedFields.put(translatedField.getDbFieldName().toUpperCase(), translatedField);
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		BITranslatedDBTable table = (BITranslatedDBTable) super.clone();
		// Every field is cloned into a new map, so the copy's translations can change without
		// affecting this table.
		table.translatedFields = new HashMap<String, BITranslatedDBTableField>();
		Iterator<BITranslatedDBTableField> traTabFieldIt = getAllFieldsTranslatorIterator();
		while(traTabFieldIt.hasNext()){
			BITranslatedDBTableField field = traTabFieldIt.next();
			table.translatedFields.put(field.getDbFieldName().toUpperCase(), (BITranslatedDBTableField) field.clone());
		}
		return table;
	}

}
