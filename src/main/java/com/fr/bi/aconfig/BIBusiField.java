/*
 * Holds a field's name, integer type and usability flag, and stores them as attributes of one
 * BIBusiField XML tag; readXML reads back the same three attributes that writeXML writes.
 */
package com.fr.bi.aconfig;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class BIBusiField implements XMLable {

	private static final long serialVersionUID = 2624628196039867893L;

	public static final String XML_TAG = "BIBusiField";

	//字段名
	private String fieldName;
	//字段类型
	private int fieldType;
	//字段可用性
	private boolean isUsable;

	/**
	 * Leaves isUsable false and fieldName null until readXML or setUsable fills them.
	 */
	public BIBusiField() {

	}

	/**
	 * Fields built this way always start usable.
	 */
	public BIBusiField(String fieldName, int fieldType) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.isUsable = true;
	}

	@Override
	public void readXML(XMLableReader reader) {
		// Missing attributes fall back to an empty name, type 0 and usable true.
		this.fieldName = reader.getAttrAsString("field_name", "");
		this.fieldType = reader.getAttrAsInt("field_type", 0);
		this.isUsable = reader.getAttrAsBoolean("is_usable", true);
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("field_name", fieldName).attr("field_type", fieldType).attr("is_usable", isUsable);
		writer.end();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The shallow copy shares nothing mutable, since the fields are a String and primitives.
		return super.clone();
	}

	public String getFieldName() {
		return this.fieldName;
	}

	public int getFieldType() {
		return this.fieldType;
	}

	public boolean isUsable() {
		return this.isUsable;
	}

	public void setUsable(boolean usable) {
		this.isUsable = usable;
	}
}
