/*
 * Describes one source table by pool name, schema, table name and database link, filled either by
 * the four-argument constructor or from JSON, and resolves it to a BITable, a connection, server
 * table data or field relations. Whether it is a database table or a server dataset depends only
 * on the pool name matching a fixed marker string, and getBaseBITable branches on that. The
 * relation getters pass all four stored values to the shared field-relation registry, so those
 * values should be set before calling them.
 */
package com.fr.bi.data.tabledatapackage;

import com.fr.base.TableData;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.bi.data.db.BITable;
import com.fr.bi.util.BIDataUtils;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;

public class BITableDataSource extends BIAbstractTableDefine implements ParseJSON{
    private static final long serialVersionUID = 2873281222128687971L;

    /**
     * Stores the values through the inherited setters; the no-argument constructor leaves them
     * unset for parseJSON to fill.
     */
    public BITableDataSource(String poolname, String schema, String tablename, String dblink) {
        super.setDbName(poolname);
        super.setSchema(schema);
        super.setTableName(tablename);
        super.setDBLink(dblink);
    }

    public BITableDataSource() {

    }


    /**
     * Database sources are looked up by all four identifiers; server datasets are looked up by
     * table name only.
     */
    public BITable getBaseBITable() {
        BITable table = null;
        if (isDB()) {
            table = BIDataUtils.getDBTable(getDbName(), getSchema(), getTableName(), getDBLink());
        } else {
            table = BIDataUtils.getServerBITable(getTableName());
        }
        return table;
    }

    /**
     * True for any pool name other than the fixed marker string.
     */
    public boolean isDB() {
        return !ComparatorUtils.equals("服务器数据集", getDbName());
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("connection_name")) {
            this.setDbName(jo.getString("connection_name"));
        }
        if (jo.has("schema_name")) {
            this.setSchema(jo.getString("schema_name"));
        }
        if (jo.has("table_name")) {
            this.setTableName(jo.getString("table_name"));
        }
        if (jo.has("dbLink")){
        	this.setDBLink(jo.getString("dbLink"));
        }
    }

    public Connection getConnection(){
        return DatasourceManager.getInstance().getConnection(getDbName());
    }
    public TableData getServerTableData(){
        return DatasourceManager.getInstance().getTableData(getTableName());
    }
    public BIFieldGroupRelation[] getFieldGroupRelation(){
       return BIConnectionManager.getInstance().getFieldRelation().getFieldGroupRelation(getDbName(), getSchema(), getTableName(), getDBLink());
    }
    public BIFieldFormulaRelation[] getFieldFormulaRelation(){
       return BIConnectionManager.getInstance().getFieldRelation().getFieldFormulaRelation(getDbName(), getSchema(), getTableName(), getDBLink());
    }
    public BIFieldUnionRelation getFieldUnionRelation(){
    	 return BIConnectionManager.getInstance().getFieldRelation().getFieldUnionRelation(getDbName(), getSchema(), getTableName(), getDBLink());
    }
}
