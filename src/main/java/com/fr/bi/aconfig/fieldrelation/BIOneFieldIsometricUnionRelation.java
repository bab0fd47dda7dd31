/*
 * Splits one code field into floors that all share a single fixed width, with each floor's prefix
 * padded with '0' up to total_field_length. It works through the parent's two hooks.
 * dealWithLayerValue first cuts a row's code back to its deepest floor that holds characters other
 * than the fill character. dealWithValue then pads each floor prefix. getColumnSize reports that
 * same width for every floor, so each floor file is written at it.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.data.BIDataColumn;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

public class BIOneFieldIsometricUnionRelation extends BIOneFieldUnionRelation{

	private static final long serialVersionUID = -4653864014593078887L;
	public static final String XML_TAG="BIOneFieldIsometricUnionRelation";
	private char fillChar = '0';
	/**
	 * Built from fillChar when the object is created; fillChar is declared first, so it is already
	 * set when this initializer runs.
	 */
	private String fill = new String(new char[]{this.fillChar});
	
	private int total_field_length;
	
   
	public BIOneFieldIsometricUnionRelation(){
		
	}
	
	public BIOneFieldIsometricUnionRelation(String dbName,String schemaName, String tableName,int field_length){
		super( dbName, schemaName, tableName);
		this.total_field_length = field_length;
	}
	
	/**
	 * 等长度合并不变更改字段长度
	 */
	@Override
	public int getColumnSize(int idx,BIDataColumn[] columns){
		return total_field_length;
	}
	
	/**
	 * 在当前当前值中，判断当前层级有没有值，有的话返回返回当前层级的底层的字段字符串，没有返回当前层级的子层级
	 * @param value
	 * @return
	 */
	protected String dealWithLayerValue(String value,int[] lengths){
		if(value!=null){
			// Scans boundaries from deepest to shallowest: i == lengths.length tests the text past
			// the last floor, and i == 0 tests the whole value. Example with lengths {2,4,6},
			// width 6 and value "110200": i=3 sees "" (counts as fill), i=2 sees "00", and i=1
			// sees "0200" and returns "1102", so floor 2 later gets null.
			for(int i=lengths.length;i>-1;i--){
				
				int start = i ==0? 0: lengths[i-1];
				if(value.length()>=start && !isAllCharNone(value.substring(start))){
					return value.substring(0,i==lengths.length?total_field_length:lengths[i]);
				}
			}
		}
		// Null, or a value made only of fill characters, comes back unchanged, so every floor then
		// gets a padded prefix.
		return value;
	}

	/**
	 * 判断全部的字符是不是填充字符
	 */
	private boolean isAllCharNone(String value) {
		// Null and empty strings count as all fill, so an empty tail is passed over.
		if(value!=null && value.length()>0){
			int len = value.length();
			for(int i=0;i<len;i++){
				if(value.charAt(i)!=this.fillChar){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 补全字段值
	 * @param value
	 * @return
	 */
	protected String dealWithValue(String value) {
		if(value == null){
			return null;
		}
		StringBuffer sb = new StringBuffer(value);
		// Only pads and never truncates; with width 6, "11" becomes "110000".
		for(int i=value.length();i<this.total_field_length;i++){
			sb.append(fill);
		}
		return sb.toString();
	}

	@Override
	public int getColumnChangedHashCode() {
		int  hash = super.getColumnChangedHashCode();
		final int prime = 31;
        // Folds the fill text and width into the parent's hash, so changing either one counts as a
        // column change.
        hash = prime * hash + ((fill == null) ? 0 : fill.hashCode());
        return prime * hash + total_field_length;
	}

	@Override
	public JSONObject asJsonObject() throws JSONException{
		JSONObject jo = super.asJsonObject();
		jo.put("field_length", this.total_field_length);
		return jo;
	}
	@SuppressWarnings("javadoc")
	public void readXML(XMLableReader reader) {
		String tag=reader.getTagName();
		if(reader.isChildNode()){
			if(ComparatorUtils.equals(tag, "floor")){
				String floorName=reader.getAttrAsString("name", "");
				int length=reader.getAttrAsInt("length",0);
				Column col=new Column(floorName,length);
				if(!this.floorNameList.contains(col)){
					this.floorNameList.add(col);
				}
			}
		} else if(ComparatorUtils.equals(tag, XML_TAG)) {
			dbName=reader.getAttrAsString("dbName", "");
			schemaName=reader.getAttrAsString("schema", null);
			tableName=reader.getAttrAsString("tableName", "");
			this.idFieldName=reader.getAttrAsString("id_field_name", "");
			// A missing attribute gives 0, which turns padding off and makes every floor size 0.
			this.total_field_length=reader.getAttrAsInt("field_length", 0);
		}
	}
	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.attr("dbName", this.dbName).attr("tableName",this.tableName).attr("schema",this.schemaName)
			.attr("id_field_name",this.idFieldName).attr("field_length",this.total_field_length);
		Iterator<Column> it=this.floorNameList.iterator();
		while(it.hasNext()){
			writer.startTAG("floor");
			Column col=it.next();
			writer.attr("name", col.getName());
			writer.attr("length", col.getLength());
			writer.end();
		}
		writer.end();
	}
	
	/**
	 * Same keys as the parent's parseJson plus field_length; schema_name stays null when absent.
	 */
	public static final BIOneFieldIsometricUnionRelation parseJSON(JSONObject jo1) throws JSONException{
		String cname = jo1.getString("connection_name");
		String tname = jo1.getString("table_name");
		String scname = jo1.has("schema_name") ? jo1.getString("schema_name") : null;
		String idf = jo1.getString("id_field_name");
		int field_length = jo1.getInt("field_length");
		JSONArray floors = jo1.getJSONArray("floors");
		BIOneFieldIsometricUnionRelation oneUnion = new BIOneFieldIsometricUnionRelation(cname,scname,tname,field_length);
		oneUnion.setIdFieldName(idf);
		for(int i=0;i<floors.length();i++){
			JSONObject jo = floors.getJSONObject(i);
			oneUnion.pushFloorName(jo.getString("name"), jo.getInt("length"));
		}
		return oneUnion;
	}

}
