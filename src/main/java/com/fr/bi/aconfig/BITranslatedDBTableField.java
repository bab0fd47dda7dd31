/*
 * Holds one column's source name and its translated display name, saved as the source and
 * translated attributes of a single XML element.
 */
package com.fr.bi.aconfig;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class BITranslatedDBTableField implements  XMLable {

	private static final long serialVersionUID = 874843579784223142L;

	public static final String XML_TAG = "BITranslatedDBTableField";

	private String dbFieldName;

	private String translatedFieldName;

	public BITranslatedDBTableField() {
		super();
	}

	public BITranslatedDBTableField(String fieldName) {
		this.dbFieldName = fieldName;
	}

	public void saveTranslatedFieldName(String translatedFieldName, boolean overwrite) {
		// The name is replaced only when overwrite is set or the current name is blank. Under
		// overwrite, a null argument clears a stored name.
		if(overwrite||StringUtils.isBlank(this.translatedFieldName)){
			this.translatedFieldName = translatedFieldName;
		}
	}
	
	public String getDbFieldName() {
		return dbFieldName;
	}
	
	public String getTranslatedFieldName(){
		return translatedFieldName;
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.attr("source", dbFieldName).attr("translated", translatedFieldName);
		writer.end();
	}

	@Override
	public void readXML(XMLableReader reader) {
		// Both attributes are read directly, and any missing one becomes null.
		this.dbFieldName = reader.getAttrAsString("source", null);
		this.translatedFieldName = reader.getAttrAsString("translated", null);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone is enough here because both fields are immutable strings.
		return super.clone();
	}

}
