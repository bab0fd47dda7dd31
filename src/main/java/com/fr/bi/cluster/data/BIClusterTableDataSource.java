/*
 * Provides a table data source for cluster mode. It overrides the base lookups so that each one
 * goes through a BIClusterUtils or BIDataUtils cluster helper, keyed by this source's database
 * name, schema, table name or createKey(). The three relation getters catch any exception, print
 * its stack trace and return a fallback: an empty array for group and formula relations, and null
 * for the union relation. Callers of getFieldUnionRelation must therefore handle null.
 */
package com.fr.bi.cluster.data;

import com.fr.base.TableData;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.bi.util.BIDataUtils;
import com.fr.data.impl.Connection;

public class BIClusterTableDataSource extends BITableDataSource {

	public BIClusterTableDataSource(String dbName, String schema,
			String tableName, String dbLink) {
		super(dbName, schema, tableName, dbLink);
	}
	
	public BIClusterTableDataSource() {
		super();
	}

	@Override
	public BITable getBaseBITable() {
		BITable table = null;
		// isDB() picks which identity is used. The database route needs all four constructor
		// values, while the server route passes only the table name.
		if(isDB()) {
			table = BIDataUtils.getClusterDBTable(getDbName(), getSchema(), getTableName(), getDBLink());
		} else {
			table = BIDataUtils.getClusterServerBITable(getTableName());
		}
		return table;
	}
	
	@Override
	public Connection getConnection() {
		return BIClusterUtils.getMasterConnection(getDbName());
	}
	
	@Override
	public TableData getServerTableData() {
		return BIClusterUtils.getMasterTableData(getTableName());
	}
	
	@Override
	public BIFieldGroupRelation[] getFieldGroupRelation() {
		try {
			return BIClusterUtils.getMasterGroupRelation(createKey());
		} catch (Exception e) {
			e.printStackTrace();
			return new BIFieldGroupRelation[0];
		}
	}
	
	@Override
	public BIFieldFormulaRelation[] getFieldFormulaRelation() {
		try {
			return BIClusterUtils.getMasterFormulaRelation(createKey());
		} catch (Exception e) {
			e.printStackTrace();
			return new BIFieldFormulaRelation[0];
		}
	}
	
	@Override
	public BIFieldUnionRelation getFieldUnionRelation() {
		try {
			return BIClusterUtils.getMasterUnionRelation(createKey());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
