/*
 * Static helpers that turn database and server table-data metadata into BITable and BIColumn
 * descriptions, translate between JDBC type codes and internal column type codes, and build
 * formats and parsed values for those codes. The getDBTable overloads open a connection, either by
 * datasource name or from the cluster master, read comments and fields through the dialect, and
 * always close it. The server-table variants use the query's column information for a DBTableData
 * and otherwise infer each column's type from the first data row. Class-wide counters record how
 * many table and field comments were found; callers read and reset them, and they are plain
 * statics shared by every thread.
 */
package com.fr.bi.util;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.base.TextFormat;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.data.BIFieldDefine;
import com.fr.bi.data.BITableDefine;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class BIDataUtils {

	/**
	 * Two fields are equal when their tables match by database name and table name and their field
	 * names also match.
	 */
	public static boolean fieldEquals(BIFieldDefine one,BIFieldDefine two){
		return	tableEquals(one, two)
				&&ComparatorUtils.equals(one.getFieldName(), two.getFieldName());
	}
	public static boolean tableEquals(BITableDefine one,BITableDefine two){
		return		ComparatorUtils.equals(one.getDbName(), two.getDbName())
				&&	ComparatorUtils.equals(one.getTableName(), two.getTableName());
	}

	/**
	 * Returns true when the JVM's sun.arch.data.model property contains "32", as on a 32-bit JVM;
	 * a 64-bit JVM reports "64" and gets false.
	 */
	public static boolean isInvalid(){
		String property = System.getProperty("sun.arch.data.model");
		if(property.contains("32")){
			return true;
		}
		return false;
	}
	/**
	 * Accepts only codes 1 to 7 and returns null for any other code: 1 to 4 give a new
	 * DecimalFormat, 5 and 6 a new SimpleDateFormat, and 7 the shared TextFormat. A non-null
	 * viewScheme is applied as the pattern to the first two kinds only, so code 2 with "#,##0.00"
	 * formats 1234.5 as "1,234.50". An invalid pattern makes applyPattern throw
	 * IllegalArgumentException.
	 */
	public static Format parseFormat(int columnType, String viewScheme) {
		Format format = null;
        if (columnType <= 0 || columnType >= 8) {
			return null;
		}
		if(columnType < 5) {
			format = new DecimalFormat();
		} else if (columnType < 7) {
			format = new SimpleDateFormat();
		} else {
			format = TextFormat.getInstance();
		}

		if(format != null && viewScheme != null) {
			if(format instanceof DecimalFormat) {
				((DecimalFormat)format).applyPattern(viewScheme);
			} else if(format instanceof SimpleDateFormat) {
				((SimpleDateFormat)format).applyPattern(viewScheme);
			}
		}
		
		return format;
        
	}
	
	/**
	 * Codes 0 and 4 map to Double, 2 to Integer and 3 to Date; every other code, including 1, maps
	 * to String. This numbering is not the one used by parseFormat or parseData.
	 */
	public static Class getColumnClass(int columnType){

        switch(columnType){
        case 0 : return Double.class;
        case 2 : return Integer.class;
        case 3 : return Date.class;
        case 4 : return Double.class;
        default : return String.class;
        }
    }

    /**
     * 按Class类型把字符串转成对应的值
     * 0:Integer 1:Long 2:Double 3:Float 4:Date 6:Boolean 7:Timestamp 8:BigDecimal 9:Time 其他:String
     */
    public static Object parseData(int columnType,String value){
        // For the numeric codes, malformed text throws NumberFormatException, and Timestamp and
        // Time throw IllegalArgumentException. Code 5 and any unknown code return the string
        // unchanged.
        switch(columnType){
        // The text is parsed as a Double and truncated toward zero, so "3.7" becomes 3 and "-3.7"
        // becomes -3; values beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE.
        case 0 :
            return new Integer(Double.valueOf(value).intValue());
        case 1 :
            return Long.valueOf(value);
        case 2 :
            return Double.valueOf(value);
        case 3 :
            return Float.valueOf(value);
        case 4 :
            return DateUtils.object2Date(value, true);
        case 6 :
            return Boolean.valueOf(value);
        case 7 :
            return Timestamp.valueOf(value);
        case 8 :
            return new BigDecimal(value);
        case 9 :
            return Time.valueOf(value);
        default :return value;
        }
    }
    /**
     * Chains the two lookups below. For example, Types.DECIMAL becomes 8 and then 0,
     * Types.TIMESTAMP becomes 7 and then 3, and Types.VARCHAR becomes 5 and then 1. Types.BIT
     * becomes 6 and then 1, because the boolean code falls to the default.
     */
    public static int checkColumnType(int type) {
    	return checkColumnTypeFromClass(checkColumnClassTypeFromSQL(type));
    }
    
    /**
     * 通过从SQL读出来的类型转成Class类型
     * @param sql
     * @return
     */
    public static int checkColumnClassTypeFromSQL(int sql){
    	// Results use parseData's codes. TINYINT, SMALLINT and INTEGER all give 0, FLOAT and
    	// DOUBLE both give 2, and any unlisted SQL type, such as VARCHAR, CLOB or BINARY, falls
    	// through to 5, the String code.
    	switch (sql){
    		case Types.BIT:
    			return 6;
    		case Types.TINYINT:
    			return 0;
    		case Types.BIGINT:
    			return 1;
    		case Types.NUMERIC:
    		case Types.DECIMAL:
    			return 8;
    		case Types.INTEGER:
    		case Types.SMALLINT:
    			return 0;
    		case Types.FLOAT:
    			return 2;
    		case Types.REAL:
    			return 3;
    		case Types.DOUBLE:
    			return 2;
    		case Types.BOOLEAN:
    			return 6;
    		case Types.DATE:
    			return 4;
    		case Types.TIME:
    			return 9;
    		case Types.TIMESTAMP:
    			return 7;
    	}
    	return 5;
    }

    /**
     * 通过class类型转成BITable的类型
     * @param type
     * @return
     */
    public static int checkColumnTypeFromClass(int type){
    	// Collapses the class codes into three groups. Numeric codes 0, 1, 2, 3 and 8 give 0, date
    	// and time codes 4, 7 and 9 give 3, and everything else, including Boolean 6 and String 5,
    	// gives 1.
    	switch (type){
    		case 0:
    		case 1:
    		case 2:
    		case 3:
    		case 8:
    			return 0;
    		case 4:
    		case 7:
    		case 9:
    			return 3;
    	}
    	return 1;
    }
    
	/**
	 * Scans the columns in order and returns the first one whose name equals columnName; it
	 * returns -1 when none matches or the model has no columns.
	 */
	public static int getColumnIndex(DataModel dm,String columnName) throws TableDataException{
		 int count=dm.getColumnCount();
		 for(int i = 0;i<count;i++){
			if(ComparatorUtils.equals(columnName, dm.getColumnName(i)))
			return i;
		 }
		return -1;
	}
	/*
	 * 取得本表的所有从表关系，
	 */
	public static BITableRelation[] getAllRelationOfConnection(Connection conn,String dbName,String schema,String table,String dbLink){
		List<BITableRelation> relationArr = new ArrayList<BITableRelation>();
	    try{
	        // Exported keys are the foreign-key columns in other tables that reference this table,
	        // so each result row describes one referencing column, and a composite key yields one
	        // relation per column pair. The catalog comes from the connection and the schema
	        // pattern is null, so the schema argument does not narrow the lookup.
	        ResultSet fks = conn.getMetaData().getExportedKeys(conn.getCatalog(), null, table);
	        while(fks.next()){
	        	String primaryKey = fks.getString("PKCOLUMN_NAME");
	        	String foreignKey = fks.getString("FKCOLUMN_NAME");
	        	String FKSchema = fks.getString("FKTABLE_SCHEM");
	        	String FKTable = fks.getString("FKTABLE_NAME");
	        	
	        	// The referencing side reuses this table's dbLink; dbName and schema are applied
	        	// only to the primary side.
	        	BITableRelation relation = new BITableRelation(dbName,schema,table,dbLink,primaryKey,FKSchema,FKTable,dbLink,foreignKey);
	        	relationArr.add(relation);
	        }
	    } catch (Exception e) {
	        // On any failure the error is logged as a warning and the relations read so far are
	        // returned, so callers get a possibly empty array rather than an exception.
	        FRContext.getLogger().log(Level.WARNING,e.getMessage(),e);
	    }
	    return relationArr.toArray(new BITableRelation[relationArr.size()]);
	}
	
	/**
	 * getDBTable increments the first two counters whenever a table or column comment is
	 * non-empty. The relation count changes only through addTableRelationCount.
	 */
	private static int TABLE_NAME_TRANSLATED_COUNT = 0;
	private static int FIELD_NAME_TRANSLATED_COUNT = 0;
	private static int TABLE_RELATION_COUNT = 0;
	
	/**
	 * Builds a BITable from the dialect's table comment and one info map per column. Each map must
	 * hold column_name, column_comment, column_type, column_key and column_size; a missing type,
	 * key or size throws NullPointerException when unboxed. Exceptions propagate to the caller,
	 * and the connection is not closed here.
	 */
	public static BITable getDBTable(Connection conn,String schema,String tableName, String dbLink) throws Exception {
		Dialect dialect = DialectFactory.generateDialect(conn);
		String comment = dialect.getTableCommentName(conn,tableName,schema, dbLink);
		if(!StringUtils.isEmpty(comment)){
			TABLE_NAME_TRANSLATED_COUNT++;
		}
		BITable table = new BITable(schema, tableName,comment);
		List<Map<String,Object>> columnInfos = dialect.getTableFieldsInfor(conn,tableName,schema, dbLink);
		for (Map<String, Object> columnInfo : columnInfos) {
			String name = (String) columnInfo.get("column_name");
			String comName = (String) columnInfo.get("column_comment");
			if(!StringUtils.isEmpty(comName)){
				FIELD_NAME_TRANSLATED_COUNT++;
			}
			int columnType = (Integer) columnInfo.get("column_type");
			boolean primaryKey = (Boolean) columnInfo.get("column_key");
			int size = ((Integer)columnInfo.get("column_size")).intValue();
			//长度超过8000时按255处理
			if(size > 8000) {
				// For example, a size of 10000 is stored as 255, while a size of exactly 8000 is
				// kept.
				size = 255;
			}
			BIColumn column = new BIColumn(name, comName, columnType, primaryKey,size);
			table.addColumn(column);
		}
		return table;
	}

	public static int getTableNameTranslatedCount() {
		return TABLE_NAME_TRANSLATED_COUNT;
	}
	
	public static int getFieldNameTranslatedCount() {
		return FIELD_NAME_TRANSLATED_COUNT;
	}

	public static int getTableRelationCount() {
		return TABLE_RELATION_COUNT;
	}
	
	public static void addTableRelationCount() {
		TABLE_RELATION_COUNT ++;
	}
	
	public static void addTableNameTranslatedCount() {
		TABLE_NAME_TRANSLATED_COUNT++;
	}

	public static void addFieldNameTranslatedCount() {
		FIELD_NAME_TRANSLATED_COUNT++;
	}

	/**
	 * Clears only the table and field comment counters; the relation counter keeps its value.
	 */
	public static void resetTranslationCount(){
		TABLE_NAME_TRANSLATED_COUNT = 0; //重置
		FIELD_NAME_TRANSLATED_COUNT = 0;
	}

	/**
	 * Description 获取数据库表信息
	 */
	public static BITable getDBTable(final String dbName, String schema, String tableName, String dbLink) {
		// conn starts as null so that the finally block can pass it to DBUtils.closeConnection
		// even when createConnection fails. Errors are logged and null is returned instead of an
		// exception.
		Connection conn = null;
		com.fr.data.impl.Connection connection = DatasourceManager.getInstance().getConnection(dbName);
		try {
			conn = connection.createConnection();
			return getDBTable(conn, schema, tableName, dbLink);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			DBUtils.closeConnection(conn);
		}
		return null;
	}


	/**
	 * Description 获取主机服务器数据库表信息
	 */
	public static BITable getClusterDBTable(final String dbName, String schema, String tableName, String dbLink) {
		// Follows the same flow as the datasource overload, but the connection comes from
		// BIClusterUtils.getMasterConnection. A null result means the lookup failed and the error
		// was logged.
		Connection conn = null;
		com.fr.data.impl.Connection connection = BIClusterUtils.getMasterConnection(dbName);
		try {
			conn = connection.createConnection();
			return getDBTable(conn, schema, tableName, dbLink);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			DBUtils.closeConnection(conn);
		}
		return null;
	}

	/**
	 * Description 获取主机服务器数据库表信息
	 */
	public static BITable getClusterServerBITable(String tableName) {
		// Returns null for a blank name, for an unknown table and on failure. A DBTableData is
		// described from its SQL's column information. Any other table data is turned into a data
		// model, and each column's type is guessed from its value in row 0; an empty table gives
		// VARCHAR, and the size is always 255.
		if (StringUtils.isNotBlank(tableName)) {
			BITable biTable = new BITable(null, tableName, null);
			TableData table =  BIClusterUtils.getMasterTableData(tableName);
			if (table instanceof DBTableData) {
				return getServerBITable((DBTableData)table, biTable);
			} else if (table != null) {
				DataModel dm = null;
				try {
					dm = table.createDataModel(Calculator.createCalculator());
					int count = dm.getColumnCount();
					int rowCount = dm.getRowCount();
					for(int i = 0; i < count; i++) {
						//table字段名称
						String fieldName = dm.getColumnName(i);
						// Row 0 alone decides the type, so a null first value maps to Types.BINARY
						// even if later rows hold numbers.
						BIColumn column = new BIColumn(fieldName, null,
								rowCount == 0 ? Types.VARCHAR : resolveValue(dm.getValueAt(0, i)), 255);
						biTable.addColumn(column);
					}
					return biTable;
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				} finally {
					// The data model is released on both success and failure; a release error is
					// only logged and does not change the returned table.
					if (dm != null) {
						try {
							dm.release();
						} catch (Exception e) {
							FRContext.getLogger().error(e.getMessage(), e);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Description 获取数据库表信息
	 */
	public static BITable getServerBITable(String tableName) {
		// Works like getClusterServerBITable, except that the table data comes from the local
		// DatasourceManager.
		if (StringUtils.isNotBlank(tableName)) {
			BITable biTable = new BITable(null, tableName, null);
			TableData table =  DatasourceManager.getInstance().getTableData(tableName);
			if (table instanceof DBTableData) {
				return getServerBITable((DBTableData)table, biTable);
			} else if (table != null) {
				DataModel dm = null;
				try {
					dm = table.createDataModel(Calculator.createCalculator());
					int count = dm.getColumnCount();
					int rowCount = dm.getRowCount();
					for(int i = 0; i < count; i++) {
						//table字段名称
						String fieldName = dm.getColumnName(i);
						BIColumn column = new BIColumn(fieldName, null,
								rowCount == 0 ? Types.VARCHAR : resolveValue(dm.getValueAt(0, i)), 255);
						biTable.addColumn(column);
					}
					return biTable;
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				} finally {
					if (dm != null) {
						try {
							dm.release();
						} catch (Exception e) {
							FRContext.getLogger().error(e.getMessage(), e);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Looks up the query's column information on a fresh connection and appends one column per
	 * result, with its reported type and size. On failure the error is logged and biTable is still
	 * returned with whatever columns were added before it, possibly none, so an empty result can
	 * mean either an empty query or a failed lookup.
	 */
	private static BITable getServerBITable(DBTableData tableData, BITable biTable) {
		String sql = tableData.getQuery();
		com.fr.data.impl.Connection connection = tableData.getDatabase();
		Connection conn = null;
		try {
			conn = connection.createConnection();
			ColumnInformation[] infos = DBUtils.checkInColumnInformation(conn, sql);
			for (ColumnInformation info : infos) {
				BIColumn column = new BIColumn(info.getColumnName(), null, info.getColumnType(), info.getColumnSize());
				biTable.addColumn(column);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return biTable;
		} finally {
			DBUtils.closeConnection(conn);
		}
		return biTable;
	}

	/**
	 * Maps a sample value's Java class to a java.sql.Types code by the first matching check, so
	 * order matters. Double gives DECIMAL, Float gives FLOAT, and any java.util.Date, including
	 * java.sql subclasses such as Timestamp, gives DATE. Other Numbers, such as Short or
	 * BigDecimal, fall to DECIMAL, while null and unrecognised objects give BINARY.
	 */
	private static int resolveValue(Object obj) {
		if (obj instanceof String) {
			return Types.VARCHAR;
		} else if (obj instanceof Integer) {
			return Types.INTEGER;
		} else if (obj instanceof Double) {
			return Types.DECIMAL;
		} else if (obj instanceof Float) {
			return Types.FLOAT;
		} else if (obj instanceof Date) {
			return Types.DATE;
		} else if (obj instanceof java.sql.Date) {
			return Types.DATE;
		} else if (obj instanceof Long) {
			return Types.BIGINT;
		} else if (obj instanceof Boolean) {
			return Types.BOOLEAN;
		} else if (obj instanceof Number) {
			return Types.DECIMAL;
		} else {
			return Types.BINARY;
		}

	}
}
