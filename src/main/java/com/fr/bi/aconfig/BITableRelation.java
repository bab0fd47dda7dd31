/*
 * Describes a link between two table fields: a primary-key side and a foreign-key side. Each side
 * is a nested BITableField holding database, schema, table, link and field names. A relation is
 * built from name strings, from the XML children table1 and table2, or from a JSON object with
 * primaryKey and foreignKey, and it is written back in those same forms. The match methods test
 * whether a relation touches given tables, in either direction, by comparing hash codes of table
 * keys or of whole fields.
 */
package com.fr.bi.aconfig;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.json.TransJSON;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class BITableRelation implements XMLable, TransJSON, Cloneable {

	private static final long serialVersionUID = -1939057877078469485L;

	public static final String XML_TAG = "BITableRelation";
	
	/**
	 * Primary-key side. The no-argument constructor leaves it null until readXML or parseJSON sets
	 * it, and methods such as getFieldNames, toString and the match methods use it without a null
	 * check.
	 */
	private BITableField keyField;
	private BITableField foreignKeyField;
	
	public BITableRelation() {
		super();
	}

	/**
	 * Delegates to the ten-argument constructor, passing primaryDBName again as the foreign side's
	 * database name, so both fields get the same database.
	 */
	public BITableRelation(String primaryDBName, String primarySchemaName, String primaryTableName, String primaryDBLink, String primaryFieldName, String foreignSchemaName, String foreignTableName, String foreignDBLink,String foreignFieldName){
		this(primaryDBName, primarySchemaName, primaryTableName, primaryDBLink, primaryFieldName, primaryDBName, foreignSchemaName, foreignTableName,foreignDBLink, foreignFieldName);
	}
	
	public String[] getFieldNames(){
		// The order is fixed: index 0 holds the primary field name and index 1 the foreign one.
		return new String[]{keyField.getFieldName(),foreignKeyField.getFieldName()};
	}
	
	public BITableRelation(String primaryDBName, String primarySchemaName, String primaryTableName, String primaryDBLink, String primaryFieldName,String foreignDBName, String foreignSchemaName, String foreignTableName,String foreignDBLink, String foreignFieldName){
		BITableField primaryTable = new BITableField();
		primaryTable.setDbName(primaryDBName);
		primaryTable.setFieldName(primaryFieldName);
		primaryTable.setSchema(primarySchemaName);
		primaryTable.setTableName(primaryTableName);
		primaryTable.setDBLink(primaryDBLink);
		BITableField foreignTable = new BITableField();
		foreignTable.setDbName(foreignDBName);
		foreignTable.setSchema(foreignSchemaName);
		foreignTable.setTableName(foreignTableName);
		foreignTable.setFieldName(foreignFieldName);
		foreignTable.setDBLink(foreignDBLink);
		this.keyField = primaryTable;
		this.foreignKeyField = foreignTable;
	}
	
	public JSONObject asJsonOfForeignKeyField() throws Exception {
		return foreignKeyField.createJSON();
	}
	
	public JSONObject asJsonOfPrimaryKeyField() throws Exception {
		return keyField.createJSON();
	}
	
	/**
	 * Compares case-sensitively with String.equals, unlike BITableField's upper-cased equality.
	 */
	public boolean matchByForeignKeyField(String fieldName){
		return foreignKeyField.getFieldName().equals(fieldName);
	}
	
	@Override
	public int hashCode() {
		// The primary side is mixed in first, so a relation with its sides swapped usually hashes
		// differently. With side hashes h1 and h2 the result is 31*(31+h1)+h2, that is
		// 961+31*h1+h2, and a null side contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ (((keyField == null) ? 0 : keyField.hashCode()));
		result = prime * result
				+ (((foreignKeyField == null) ? 0 : foreignKeyField.hashCode()));
		return result;
	}
	
	@Override
	public void readXML(XMLableReader reader) {
		// Called once per child element. A table1 element fills the primary side and table2 fills
		// the foreign side, matching the tags writeXML emits, and any other tag is ignored.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if(ComparatorUtils.equals(tagName, "table1")) {
				this.keyField = new BITableField();
				reader.readXMLObject(this.keyField);
			}else if(ComparatorUtils.equals(tagName, "table2")) {
				this.foreignKeyField = new BITableField();
				reader.readXMLObject(foreignKeyField);			
			}
		}
	}
	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// A null side is left out of the XML, so reading the result back leaves that side null.
		if(keyField != null){
			writer.startTAG("table1");
			keyField.writeXML(writer);
			writer.end();
		}
		if(foreignKeyField != null){
			writer.startTAG("table2");
			foreignKeyField.writeXML(writer);
			writer.end();
		}
		writer.end();
	}
	
	@Override
	public Object clone() {
		try {
			// Object.clone copies the field references, so the clone shares its BITableField
			// instances with this relation.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return this;
		}
	}
	
	public boolean equals(Object obj){
		return obj instanceof BITableRelation && ComparatorUtils.equals(((BITableRelation)obj).keyField, keyField)
				&& ComparatorUtils.equals(((BITableRelation)obj).foreignKeyField, foreignKeyField);
	}
	
	public boolean match(String primaryDBName, String primarySchemaName, String primaryTableName,String primaryDBLink, String foreignDBName, String foreignSchemaName, String foreignTableName, String foreignDBLink){
		// True when the relation links the two named tables in either direction: given primary as
		// this primary and given foreign as this foreign, or the roles swapped. && binds tighter
		// than ||, so each pair is tested as a unit.
		return matchPrimaryKey(primaryDBName, primarySchemaName, primaryTableName, primaryDBLink) && matchForeignKey(foreignDBName, foreignSchemaName, foreignTableName,foreignDBLink)
				|| matchPrimaryKey(foreignDBName, foreignSchemaName, foreignTableName,foreignDBLink) && matchForeignKey(primaryDBName, primarySchemaName, primaryTableName, primaryDBLink);
	}
	
	public boolean match(String primaryDBName, String primarySchemaName, String primaryTableName,String primaryDBLink){
		// True when the named table appears on either side of the relation.
		return matchPrimaryKey(primaryDBName, primarySchemaName, primaryTableName,primaryDBLink) || matchForeignKey(primaryDBName, primarySchemaName, primaryTableName,primaryDBLink);
	}

	public boolean matchPrimaryKey(String DBName, String schemaName, String tableName,String DBLink) {
		// Only hash codes are compared: the hash of this primary field's table key against that of
		// a BITableKey built from the arguments, which carries no field name.
		return this.keyField.createKey().hashCode() == new BITableKey(DBName, schemaName, tableName,DBLink).hashCode();
	}
	
	public boolean matchPrimaryKey(String DBName, String schemaName, String tableName, String DBLink,String fieldName){
		BITableField key = new BITableField(DBName, schemaName, tableName, DBLink,fieldName);
		// Unlike the four-argument form, the field name counts too, and the hash comes from
		// BITableField.hashCode, so names that differ only in letter case match.
		return this.keyField.hashCode() == key.hashCode();
	}

	public boolean matchForeignKey(String DBName, String schemaName, String tableName,String DBLink) {
		return this.foreignKeyField.createKey().hashCode() == new BITableKey(DBName, schemaName, tableName,DBLink).hashCode();
	}
	
	public boolean matchForeignKey(String DBName, String schemaName, String tableName,String DBLink,String fieldName){
		BITableField key = new BITableField(DBName, schemaName, tableName,DBLink, fieldName);
		return this.foreignKeyField.hashCode() == key.hashCode();
	}

	public BITableField getPrimaryKey(){
		return this.keyField;
	}
	
	public BITableField getForeignKey(){
		return this.foreignKeyField;
	}
	
	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		// A missing key leaves the current side unchanged rather than clearing it.
		if(jo.has("primaryKey")){
			this.keyField = new BITableField();
			this.keyField.parseJSON(jo.getJSONObject("primaryKey"));			
		}
		if(jo.has("foreignKey")){
			this.foreignKeyField = new BITableField();
			this.foreignKeyField.parseJSON(jo.getJSONObject("foreignKey"));
		}
	}

	@Override
	public JSONObject createJSON() throws Exception {
		JSONObject relation = new JSONObject();
		// createJSON is called on each side directly, so both sides must be set before this runs.
		relation.put("primaryKey", this.keyField.createJSON());
		relation.put("foreignKey", this.foreignKeyField.createJSON());
		return relation;
	}

	public boolean isSelfRelation(){
		// True when both fields lie in the same table, as judged by tableEquals.
		return keyField.tableEquals(foreignKeyField);
	}

	@Override
	public String toString() {

		StringBuffer bfBuffer = new StringBuffer();
		// Produces the form primary->foreign, using each field's own toString.
		bfBuffer.append(keyField.toString());
		bfBuffer.append("->");
		bfBuffer.append(foreignKeyField.toString());
		return bfBuffer.toString();
	}

	/**
	 * A single column reference, identified by database, schema, table, database link and field
	 * name, whose hashing and equality ignore letter case.
	 */
	public static class BITableField extends BIAbstractFieldDefine implements XMLable, Cloneable{
		private static final long serialVersionUID = -2750519251743353581L;
		
		public BITableField() {
			super();
		}
		
		public BITableField(BIAbstractFieldDefine field) {
			super(field);
		}
		
		public BITableField(String dbName, String schema, String tableName, String DBLink,
							String fieldName) {
			super();
			setDbName(dbName);
			setSchema(schema);
			setTableName(tableName);
			setDBLink(DBLink);
			setFieldName(fieldName);
		}

		public void readXML(XMLableReader reader) {
			// Only the attribute pass is handled. A missing dbName, tableName or field becomes an
			// empty string, a missing schema becomes null, and the database link is not read here.
			if (reader.isAttr()) {
                this.setDbName(reader.getAttrAsString("dbName", ""));
				this.setSchema(reader.getAttrAsString("schema", null));
				this.setTableName(reader.getAttrAsString("tableName", ""));
				this.setFieldName(reader.getAttrAsString("field", ""));
			}
		}
		
		@Override
		public void writeXML(XMLPrintWriter writer) {
				writer.attr("dbName", getDbName()).attr("tableName",
						getTableName()).attr("schema", getSchema()).attr("field", getFieldName());
		}
		
		@Override
		public Object clone() {
			return super.clone();
		}
	
		@Override
		public int hashCode() {
			// Each name part is upper-cased before hashing, so MyTable and MYTABLE hash alike, and
			// a null part contributes 0.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((getDbName() == null) ? 0 : getDbName().toUpperCase().hashCode());
			result = prime * result
					+ ((getSchema() == null) ? 0 : getSchema().toUpperCase().hashCode());
			result = prime * result
					+ ((getTableName() == null) ? 0 : getTableName().toUpperCase().hashCode());
			// A null DBLink is skipped entirely instead of adding 0, so its presence changes the
			// number of multiplications. With every part null the steps give 31, 961 and 29791,
			// stay at 29791 for DBLink, and end at 923521.
			result = getDBLink() == null ? result : prime * result + getDBLink().toUpperCase().hashCode();
			result = prime * result
					+ ((getFieldName() == null) ? 0 : getFieldName().toUpperCase().hashCode());
			
			return result;
		}
		
		@Override
		public boolean equals(Object obj){
			// Field, table and database names are upper-cased directly, so they must be non-null
			// on both objects. Schemas go through schemaNullCheck, and database links are compared
			// with CubeUtils.stringEqualsIgnoreCase.
			return obj instanceof BITableField && ComparatorUtils.equals(((BITableField)obj).getFieldName().toUpperCase(), getFieldName().toUpperCase())
					&& ComparatorUtils.equals(schemaNullCheck(((BITableField)obj).getSchema()), schemaNullCheck(getSchema()))
					&& ComparatorUtils.equals(((BITableField)obj).getTableName().toUpperCase(), getTableName().toUpperCase())
					&& ComparatorUtils.equals(((BITableField)obj).getDbName().toUpperCase(), getDbName().toUpperCase())
					&& CubeUtils.stringEqualsIgnoreCase(getDBLink(), ((BITableField)obj).getDBLink());
		}
	}
}
