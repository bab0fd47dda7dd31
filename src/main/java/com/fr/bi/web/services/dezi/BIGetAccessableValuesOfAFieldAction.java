/*
 * Lists the distinct values of one field as a JSON array, read either straight from the source
 * database or from the cube index. The field comes from the "field_ob" JSON. If no analysis
 * package open to the user holds the field's table, the answer is an empty array. With
 * "fromDBSource" true, the code runs a SELECT DISTINCT on the field's table, using a dialect
 * detected from a short-lived connection, and copies the first column of every row; otherwise it
 * copies the keys of the cube group for the field's column key.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.AbstractDML;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.utils.WebUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetAccessableValuesOfAFieldAction extends AbstractBIDeziAction{

	
	/**
	 * Builds a "SELECT distinct <column> FROM <table>" statement, with column and table written by
	 * the dialect's own rules.
	 */
	private static class DistinctColumnSelect extends AbstractDML{
		
		private String distinctColumnName;
		public DistinctColumnSelect(Table table, String distinctColumnName, Dialect dialect) {
			super(table, dialect);
			this.distinctColumnName = distinctColumnName;
		}
		
		
		@Override
		protected PreparedStatement createPreparedStatementByValidatedParameters(
				java.sql.Connection con) throws SQLException {
			// The statement text comes from toSQL() alone, so no parameters are bound.
			return con.prepareStatement(toSQL());
		}
		public String toSQL(){
			// A null dialect is replaced by the default dialect before the SQL is written.
			if(dialect==null){
	            dialect=DialectFactory.getDefaultDialect();
	        }
			return "SELECT distinct "+dialect.column2SQL(distinctColumnName)+" FROM "+getTable().toStatementSQLString(dialect);
		}
	}
	
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(req, "field_ob"));
		// Boolean.valueOf gives false for a missing parameter or any text other than "true"
		// (ignoring case), so the cube path is the default.
		boolean fromDBSource = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "fromDBSource"));
		BIDataColumn column = new BIDataColumn();
		column.parseJSON(jo);
		// Only a table of a package the signed-in user may analyse (the super manager: any
		// package) gives its values; any other table gives none.
		long userId = ServiceUtils.getCurrentUserID(req);
		boolean accessable = false;
		// The OR keeps scanning every package after a match. The result is true if any package is
		// open to the user (or the user is the super manager) and holds the table, matched by db
		// name, schema, table name and db link.
		for(BIBusiPack pack : BIBusiPackManager.getInstance().getAllAnalysisUseBIPack()){
			accessable |= (userId == UserControl.getInstance().getSuperManagerID() || pack.isAvailableFor(userId))
					&& pack.getTable(column.getDbName(), column.getSchema(), column.getTableName(), column.getDBLink()) != null;
		}
		JSONArray arr = new JSONArray();
		if(!accessable){
			WebUtils.printAsJSON(res, arr);
			return;
		}
		if(fromDBSource){
			Connection connection = DatasourceManager.getInstance().getConnection(column.getDbName());
			// The connection opened only to tell the dialect is closed again.
			java.sql.Connection dialectConnection = connection.createConnection();
			Dialect dialect;
			try {
				// The finally block closes the connection even when dialect detection throws.
				dialect = DialectFactory.generateDialect(dialectConnection);
			} finally {
				DBUtils.closeConnection(dialectConnection);
			}
			// The query names only the column's schema and table; the db name chooses the
			// connection above.
			DataModel model = new DBTableData(connection, new DistinctColumnSelect(new Table(column.getSchema(), column.getTableName()), column.getFieldName(), dialect).toSQL()).createDataModel(Calculator.createCalculator());
			int i = 0;
			// hasRow(i) ends the loop at the first missing row, so rows 0, 1, 2 and so on are read
			// in order, each giving only its column 0.
			while(model.hasRow(i)){
				arr.put(model.getValueAt(i, 0));
				i++;
			}
			model.release();
		} else {
			ColumnKey key = column.createColumnKey();
			// The result of getGroup is cast to CubeCollectionGetter. Only the entry keys, the
			// distinct values, go into the answer; the entry values are dropped.
			CubeCollectionGetter getter = (CubeCollectionGetter)CubeIndexLoader.getInstance().getGroup(key, key.createKey());
			for(Map.Entry ob : (Set<Map.Entry>)getter.entrySet()){
				arr.put(ob.getKey());
			}
		}
		WebUtils.printAsJSON(res, arr);
	}

	@Override
	public String getCMD() {
		return "get_accessable_values_of_a_field";
	}

}
