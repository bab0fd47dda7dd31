/*
 * Derives one column per floor from a single code field by taking a fixed-length prefix of each
 * value, with floors in the order they were added. createIndexMap reads the code column's stored
 * index and passes each row through dealWithLayerValue. It then cuts each floor's prefix, passes
 * it through dealWithValue and writes one index file per floor. createPreviewTableData applies the
 * same cut to at most 50 query rows. Here both hooks return their input unchanged, so subclasses
 * can reshape values without touching the loops. floorNameList drives the column count, names,
 * sizes and the JSON and XML forms.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.StringWriteMappedList;
import com.fr.bi.data.BIDataColumn;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * <pre>
 * 从一个字段中按指定长度进行字段合并，形成合并后的结构
 * </pre>
 *
 */
public class BIOneFieldUnionRelation extends BIFieldUnionRelation{
	
	private static final long serialVersionUID = -4292962069814785078L;
	public static final String XML_TAG="BIOneFieldUnionRelation";
	
	protected String idFieldName;
	/**
	 * Position i in this list is column i for getFieldName, getColumnSize and the per-floor index
	 * files.
	 */
	protected List<Column> floorNameList = new ArrayList<Column>();
	
	public BIOneFieldUnionRelation(String dbName,String schemaName, String tableName){
		super(dbName, schemaName, tableName);
	}
	
	public BIOneFieldUnionRelation() {
		
	}

	/**
	 * 压入层级
	 * @param name 层级名
	 * @param length 字段长度
	 */
	public void pushFloorName(String name,int length){
		// Appends without a duplicate check, unlike readXML, which skips a floor equal to one
		// already held.
		this.floorNameList.add(new Column(name, length));
	}
	
	/**
	 * Floors are pushed in array order, which fixes their column indexes; schema_name is optional
	 * and stays null when absent.
	 */
	public final static BIOneFieldUnionRelation parseJson(JSONObject jsonObject) throws JSONException {
		String cname = jsonObject.getString("connection_name");
		String tname = jsonObject.getString("table_name");
		String scname = jsonObject.has("schema_name") ? jsonObject.getString("schema_name") : null;
		String idf = jsonObject.getString("id_field_name");
		JSONArray floors = jsonObject.getJSONArray("floors");
		BIOneFieldUnionRelation oneUnion = new BIOneFieldUnionRelation(cname,scname,tname);
		oneUnion.setIdFieldName(idf);
		for(int i=0;i<floors.length();i++){
			JSONObject jo = floors.getJSONObject(i);
			oneUnion.pushFloorName(jo.getString("name"), jo.getInt("length"));
		}
		return oneUnion;
	}

	public void createIndex() {
		
	}
	
	/**
	 * 按层级来合并
	 */
	@Override
	public int getColumnLength() {
		return this.floorNameList.size();
	}

	@Override
	public int getColumnType(BIDataColumn[] columns){
		return 5;
	}

	@Override
	public String getFieldName(int idx) {
		return this.floorNameList.get(idx).name;
	}

	/**
	 * 合并后的长度为层级设置的字段长度
	 */
	@Override
	public int getColumnSize(int idx,BIDataColumn[] columns) {
		return getGroupLength(idx);
	}

	/**
	 * 返回层级的字段长度
	 * @param idx
	 * @return
	 */
	private int getGroupLength(int idx) {
		return this.floorNameList.get(idx).length;
	}


	@Override
	public void createIndexMap(long[] groupCounts, long allRows, BIDataColumn[] columns,String path, int start,int end) {
		// A negative index means idFieldName is not among the columns, and nothing is written.
		int primcolumnIndex = getColumnIndex(columns,this.idFieldName);
		if(primcolumnIndex>-1){
			BIDataColumn rootColumn = columns[primcolumnIndex];
			// Only the column type coded 1 is split; any other type returns before any floor file
			// is created.
			if(rootColumn.getType()!=1){
				return;
			}
			//读取主键索引
			File primaryFile = new File(path, "primary_" + rootColumn.getFieldName() + ".fcube");// 主键索引文件
			StringReadMappedList rootReadList = new StringReadMappedList(primaryFile,rootColumn.getColumnSize());
			
			int columnLength = this.getColumnLength();
			StringWriteMappedList[] fieldWriteList = new StringWriteMappedList[columnLength];
			int[] columnSizes = new int[columnLength];
			int[] lengths = new int[columnLength];
			
			//创建层级索引和层级字段长度回存索引
			for(int i=0;i<columnLength;i++){
				columnSizes[i] = getColumnSize(i,columns);
				lengths[i] = getGroupLength(i);
				File myFieldFile = new File(path, "primary_" + getFieldName(i) + ".fcube");// 层级索引文件
				fieldWriteList[i] = new StringWriteMappedList(myFieldFile,columnSizes[i]);
			}
			//每行设置对应层级的值
			for(long i=0L;i<allRows;i++){
				String idfield = rootReadList.get(i);
				// The hook runs before the cut, so a subclass can shorten the value and leave
				// deeper floors empty.
				idfield = dealWithLayerValue(idfield,lengths);
				String[] data = new String[columnLength];
				if(idfield!=null){
					for(int j=0;j<columnLength;j++){
						// A value shorter than a floor's length leaves that floor null; for
						// example, lengths {2,4} with "113" give "11" and null.
						if(idfield.length()>=lengths[j]){
							data[j] = dealWithValue(idfield.substring(0,lengths[j]));
						}
					}
				}
				// Every floor gets a write for every row, nulls included, so row i stays at
				// position i in each floor file.
				for(int j=0;j<columnLength;j++){
					fieldWriteList[j].add(i, data[j]);
				}
			}
			//关闭各种索引
			rootReadList.clear();
			for(int i=0;i<columnLength;i++){
				fieldWriteList[i].save();
				fieldWriteList[i].clear();
			}
		}
	}

	/**
	 * 子维度根据本对象设置的层级提取值的方法，默认不变更
	 * @param value
	 * @return
	 */
	protected String dealWithLayerValue(String value,int[] lengths){
		return value;
	}
	
	/**
	 * 创建树的方法
	 * @param rs 结果集
	 * @return 索引树
	 * @throws SQLException
	 */
	public static Set<Object> createTree(ResultSet rs) throws SQLException{
		// The TreeSet keeps the distinct value lengths in ascending order; values "11", "1102",
		// "11" give {2, 4}. Null values add nothing.
		Set<Object> set = new TreeSet<Object>();
		// beforeFirst needs a scrollable ResultSet, and it lets a result set already read be
		// scanned again from the start.
		rs.beforeFirst();
		while(rs.next()){
			//rs.getString(1)得到的是结果集的第一列的值
			String s = rs.getString(1);
			if(s!=null){
				int len = s.length();
				Integer siz = new Integer(len);
				if(!set.contains(siz)){
					set.add(siz);
				}
			}
		}
		return set;	
	}
	
	public DataModel createPreviewTableData(ResultSet rs,int[] lengths) throws SQLException{
		EmbeddedTableData tableData = new EmbeddedTableData();
		
		int columnLength = lengths.length;
		for(int i=0;i<lengths.length;i++){
			// Columns are named by position: "0", "1" and so on.
			tableData.addColumn(i+"", String.class);
		}
		rs.beforeFirst();//首先移到第一行之前
		int rows = 0;
		while(rs.next()&&rows<50){//检查前50条记录
			String idfield = rs.getString(1);
			idfield = dealWithLayerValue(idfield,lengths);
			String[] data = new String[columnLength];
			if(idfield!=null){
				for(int j=0;j<columnLength;j++){
					if(idfield.length()>=lengths[j]){
						data[j] = dealWithValue(idfield.substring(0,lengths[j]));
					}
				}
			}
			// Nulls from short values are kept, so every row has exactly one cell per floor.
			List valueList = new ArrayList();
			for(int j=0;j<columnLength;j++){
				valueList.add(data[j]);
			}
			tableData.addRow(valueList);
			rows++;
		}
		return tableData.createDataModel(Calculator.createCalculator());
	}
	
	/**对于值的补齐处理
	 * @param idfield 当前对应层级的值
	 * @return 经过处理之后的值
	 */
	protected String dealWithValue(String idfield) {
		return idfield;
	}

	public String getIdFieldName() {
		return idFieldName;
	}

	public void setIdFieldName(String idFieldName) {
		this.idFieldName = idFieldName;
	}

	@Override
	public int getColumnChangedHashCode() {
		int  hash = super.getColumnChangedHashCode();
		final int prime = 31;
        hash = prime * hash + ((this.idFieldName == null) ? 0 : this.idFieldName.hashCode());
        // The list hash depends on floor order and on each Column's name, length and enclosing
        // relation's hash.
        return prime * hash + this.floorNameList.hashCode();
	}

	@Override
	public JSONObject asJsonObject() throws JSONException {
		JSONObject jo = super.asJsonObject();
		jo.put("id_field_name", this.idFieldName);
		JSONArray ja = new JSONArray();
		for(Column col : this.floorNameList){
			JSONObject joo = new JSONObject();
			joo.put("name", col.getName());
			joo.put("length", col.getLength());
			ja.put(joo);
		}
		jo.put("floors", ja);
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
		}
	}
	
    public void writeXML(XMLPrintWriter writer) {
    	writer.startTAG(XML_TAG);
    	writer.attr("dbName", this.dbName).attr("tableName",this.tableName).attr("schema",this.schemaName)
    		.attr("id_field_name",this.idFieldName);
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
     * Gives the floor lengths in floor order, the array form that dealWithLayerValue and
     * createPreviewTableData take.
     */
    public int[] createColumnLengthArray(){
    	int[] ls = new int[this.floorNameList.size()];
    	for(int i=0;i<this.floorNameList.size();i++){
    		ls[i] = this.floorNameList.get(i).getLength();
    	}
    	return ls;
    }

	@Override
	public String createQueryPattern() {
		// The schema and its dot are left out when schemaName is null. The id field is the only
		// selected column, which is column 1 for createTree and the preview.
		return "select " + this.idFieldName + " from " + (this.schemaName == null ? "" : this.schemaName + ".") +this.tableName;
	}

	/**
	 * Describes one floor as a name plus a prefix length. Two Columns are equal only when their
	 * name, length and enclosing relation are all equal.
	 */
	protected class Column {
		private String name;
		private int length;
		
		Column(String name,int length){
			this.name=name;
			this.length=length;
		}

		public String getName() {
			return name;
		}

		public int getLength() {
			return length;
		}

		private BIOneFieldUnionRelation getOuterType() {
			return BIOneFieldUnionRelation.this;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + length;
			result = prime * result+ ((this.name == null) ? 0 : this.name.hashCode()); 
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final Column other = (Column) obj;
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			if (this.length != other.length) {
				return false;
			}
			if (this.name == null) {
				if (other.name != null) {
					return false;
				}
			} else if (!this.name.equals(other.name)) {
				return false;
			}
			return true;
		}
		
		
	}
	
}
