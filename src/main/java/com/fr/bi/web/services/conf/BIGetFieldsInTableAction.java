/*
 * Replies with the field details of one table as JSON, resolving the table in three steps: by the
 * requested package, connection, schema and name; then by the first package the cube manager
 * reports for that table key; and finally by building a table straight from the connection
 * details.
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.autil.BIBaseDataUtils;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetFieldsInTableAction extends AbstractBIConfigureAction {

	@Override
	public String getCMD() {
		return "get_fields_in_table";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String packageName = com.fr.web.utils.WebUtils.getHTTPRequestParameter(req, "package_name");
		String connectionName = com.fr.web.utils.WebUtils.getHTTPRequestParameter(req, "connection_name");
		String tableName = com.fr.web.utils.WebUtils.getHTTPRequestParameter(req, "table_name");
		String schemaName = com.fr.web.utils.WebUtils.getHTTPRequestParameter(req, "schema_name");
		String isRefresh = com.fr.web.utils.WebUtils.getHTTPRequestParameter(req, "isRefresh");
		String dbLink = com.fr.web.utils.WebUtils.getHTTPRequestParameter(req, "dbLink");

		BIBusiTable table = BIBaseDataUtils.getTableByPackageNameAndConnectionNameAndTableName(packageName,
				connectionName, schemaName, tableName);
		if(table == null){
			// The key also includes dbLink; only the first package name from the iterator is
			// tried, and it replaces packageName for the response.
			Iterator<String> itor = CubeManager.getCubeManager().getPackageNameIterator(new BITableKey(connectionName, schemaName, tableName, dbLink));
			if(itor.hasNext()){
				packageName = itor.next();
				table = BIBaseDataUtils.getTableByPackageNameAndConnectionNameAndTableName(packageName,
						connectionName, schemaName, tableName);
			}
			if(table == null){
				// Used when no package holds the table, so the table is never null at the print
				// below.
				table = BIBusiTable.createByConnectionNameAndTableName(connectionName, schemaName, tableName, dbLink);		
			}
		}
		// Any non-empty isRefresh value turns refresh on.
		WebUtils.printAsJSON(res, table.asJsonWithFieldDetailInfor4BIConfigure(packageName, connectionName, !StringUtils.isEmpty(isRefresh)));
	}

}
