/*
 * Imports translated display names for database tables and their fields into the connection
 * manager, taken either from database metadata or from two embedded table data sets. The entry
 * method picks the source from the specified_source parameter. Without a recognised value, it asks
 * the client to choose when the embedded data sets are usable, and otherwise reads from the
 * database. Both import paths reset the BIDataUtils translation counters, save one translation
 * JSON per table, write the manager as a resource once, and reply with the table and field counts
 * as JSON.
 */
package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.bi.util.BIDataUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIFetchEmbConnectionTranslaterAction extends AbstractBIConfigureAction {
	/**
	 * Column names the table-name data set must have, compared against its lowercased column
	 * names; readFromTABLEDATA then reads the first four columns by position.
	 */
	private static String[] AVAILABLE_COLUMN_NAMES_2_TRANSLATE_TABLE = new String[] {
			"connection_name", "schema_name", "table_name",
			"translated_table_name"
	};
	/**
	 * Column names the field-name data set must have; readFromTABLEDATA reads its first five
	 * columns by position in this order.
	 */
	private static String[] AVAILABLE_COLUMN_NAMES_2_TRANSLATE_FIELD = new String[] {
			"connection_name", "schema_name", "table_name", "field_name",
			"translated_field_name"
	};

	private static String SPECIFIED_SOURCE_TABLE_DATA = "TABLEDATA";
	private static String SPECIFIED_SOURCE_DB = "DB";

	@Override
	public String getCMD() {
		return "fetch_emb_connection_translater";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req,
			HttpServletResponse resp) throws Exception {
		String specifiedSource = WebUtils.getHTTPRequestParameter(req,
				"specified_source");
		// An explicit source wins; any other value, including a missing parameter, falls through
		// to the check on the embedded data sets.
		if (ComparatorUtils.equals(specifiedSource, SPECIFIED_SOURCE_DB)) {
			readFromDB(req, resp);
		} else if (ComparatorUtils.equals(specifiedSource,
				SPECIFIED_SOURCE_TABLE_DATA)) {
			readFromTABLEDATA(req, resp);
		} else if (checkExistOfEmbbededTableData()) {
			ask4SpecifiedSource(req, resp);
		} else {
			readFromDB(req, resp);
		}
	}

	/**
	 * Replies with the plain-text marker ask4SpecifiedSource and imports nothing.
	 */
	private static void ask4SpecifiedSource(HttpServletRequest req,
			HttpServletResponse resp) throws Exception {
		WebUtils.printAsString(resp, "ask4SpecifiedSource");
	}

	private static void readFromDB(HttpServletRequest req,
			HttpServletResponse resp) throws Exception {
		// Expects a JSON array of objects, each with table_name and connection_name; schema_name
		// and dbLink become null when their keys are absent.
		String tables = WebUtils.getHTTPRequestParameter(req, "tables");
		JSONArray jsonArray = new JSONArray(tables);
		// Counters are reset before the loop so the reply at the end reads the counts accumulated
		// since this reset.
		BIDataUtils.resetTranslationCount();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String tableName = jsonObject.getString("table_name");
			String connectionName = jsonObject.getString("connection_name");
			String schemaName = jsonObject.has("schema_name") ? jsonObject
					.getString("schema_name") : null;
			String dbLink = jsonObject.has("dbLink") ? jsonObject
					.getString("dbLink") : null;
			BITable baseBITable = new BITableDataSource(connectionName,
					schemaName, tableName, dbLink).getBaseBITable();
			// Each table's translation JSON comes from the base table built from its connection,
			// schema, table and link.
			BIConnectionManager.getInstance().saveTableTranslaterByJson(
					baseBITable.asJson4TableTranslater(connectionName), false);
		}
		// The manager is written once after all tables are saved, so an exception partway through
		// the loop skips this write.
		FRContext.getCurrentEnv().writeResource(BIConnectionManager.getInstance());
		JSONObject zwResult = new JSONObject();
		zwResult.put("translated_table_name_count",
				BIDataUtils.getTableNameTranslatedCount());
		zwResult.put("translated_field_name_count",
				BIDataUtils.getFieldNameTranslatedCount());
		WebUtils.printAsJSON(resp, zwResult);
	}

	private static void readFromTABLEDATA(HttpServletRequest req,
			HttpServletResponse resp) throws Exception {
		// Both data sets are looked up by fixed names; if either is missing nothing is imported,
		// but the manager is still written and the just-reset counts are returned.
		TableData translatedTableNamesTD = DatasourceManager.getInstance()
				.getTableData("__bi_translated_table_names__");
		TableData translatedFieldNamesTD = DatasourceManager.getInstance()
				.getTableData("__bi_translated_field_names__");
		BIDataUtils.resetTranslationCount();
		if (translatedTableNamesTD != null && translatedFieldNamesTD != null) {
			Calculator c = Calculator.createCalculator();
			DataModel tableDM = translatedTableNamesTD.createDataModel(c);
			DataModel fieldDM = translatedFieldNamesTD.createDataModel(c);
			// Keyed by connection, schema and table so that table-name rows and field-name rows
			// for the same table merge into one entry, and each entry is saved once.
			Map connSchemaTables = new HashMap();
			for (int i = 0, count = tableDM.getRowCount(); i < count; i++) {
				Object connectionName = tableDM.getValueAt(i, 0);
				Object schemaName = tableDM.getValueAt(i, 1);
				Object tableName = tableDM.getValueAt(i, 2);
				Object tableNameText = tableDM.getValueAt(i, 3);
				// Rows whose connection or table cell is not a String are skipped; a non-String
				// schema or name text becomes null. For example a row (conn1, non-String schema
				// cell, ORDERS, Orders) yields key (conn1, null, ORDERS) with translated name
				// Orders.
				if (connectionName instanceof String
						&& tableName instanceof String) {
					if (!(schemaName instanceof String)) {
						schemaName = null;
					}
					if (!(tableNameText instanceof String)) {
						tableNameText = null;
					}
					ConnectionSchemaTable theCST = new ConnectionSchemaTable(
							(String) connectionName, (String) schemaName,
							(String) tableName);
					TranslatedTable translatedTable = (TranslatedTable) connSchemaTables
							.get(theCST);
					if (translatedTable == null) {
						translatedTable = new TranslatedTable();
						connSchemaTables.put(theCST, translatedTable);
					}
					// If several rows share a key, the last row's text wins.
					translatedTable.translatedTableName = (String) tableNameText;
				}
			}
			// Field rows may create an entry for a table with no table-name row; its translated
			// name then stays null and it is not counted as a translated table.
			for (int i = 0, count = fieldDM.getRowCount(); i < count; i++) {
				Object connectionName = fieldDM.getValueAt(i, 0);
				Object schemaName = fieldDM.getValueAt(i, 1);
				Object tableName = fieldDM.getValueAt(i, 2);
				Object fieldName = fieldDM.getValueAt(i, 3);
				Object fieldNameText = fieldDM.getValueAt(i, 4);
				if (connectionName instanceof String
						&& tableName instanceof String
						&& fieldName instanceof String) {
					if (!(schemaName instanceof String)) {
						schemaName = null;
					}
					if (!(fieldNameText instanceof String)) {
						fieldNameText = null;
					}
					ConnectionSchemaTable theCST = new ConnectionSchemaTable(
							(String) connectionName, (String) schemaName,
							(String) tableName);
					TranslatedTable translatedTable = (TranslatedTable) connSchemaTables
							.get(theCST);
					if (translatedTable == null) {
						translatedTable = new TranslatedTable();
						connSchemaTables.put(theCST, translatedTable);
					}
					// A repeated field name keeps the last row's text; a null text is still stored
					// and exported, but not counted.
					translatedTable.translatedFieldNames.put(fieldName,
							fieldNameText);
				}
			}
			Iterator cstItr = connSchemaTables.entrySet().iterator();
			while (cstItr.hasNext()) {
				Entry entry = (Entry) cstItr.next();
				ConnectionSchemaTable cst = (ConnectionSchemaTable) entry
						.getKey();
				TranslatedTable tt = (TranslatedTable) entry.getValue();

				JSONObject jo = new JSONObject();
				jo.put("connection_name", cst.getConnectionName())
						.put("schema_name", cst.getSchemaName())
						.put("table_name", cst.getTableName())
						.put("table_name_text", tt.getTranslatedTableName());
				JSONArray translatedFields = new JSONArray();
				jo.put("translated_fields", translatedFields);
				// Only entries and fields with non-null text add to the counters.
				if (tt.getTranslatedTableName() != null) {
					BIDataUtils.addTableNameTranslatedCount();
				}

				Iterator fieldItr = tt.getTranslatedFieldNames().entrySet()
						.iterator();
				while (fieldItr.hasNext()) {
					Entry fEntry = (Entry) fieldItr.next();
					JSONObject jfo = new JSONObject();
					translatedFields.put(jfo);
					jfo.put("field_name", fEntry.getKey()).put(
							"field_name_text", fEntry.getValue());
					if (fEntry.getValue() != null) {
						BIDataUtils.addFieldNameTranslatedCount();
					}
				}
				BIConnectionManager.getInstance().saveTableTranslaterByJson(jo,
						false);
			}
		}
		FRContext.getCurrentEnv().writeResource(BIConnectionManager.getInstance());
		JSONObject zwResult = new JSONObject();
		zwResult.put("translated_table_name_count",
				BIDataUtils.getTableNameTranslatedCount());
		zwResult.put("translated_field_name_count",
				BIDataUtils.getFieldNameTranslatedCount());
		WebUtils.printAsJSON(resp, zwResult);
	}

	/**
	 * Mutable accumulator for one table: its translated name and a map from field name to
	 * translated text, filled by both row loops.
	 */
	private static class TranslatedTable {
		private String translatedTableName;
		private Map translatedFieldNames = new HashMap();

		public TranslatedTable() {
		}

		public String getTranslatedTableName() {
			return translatedTableName;
		}

		public Map getTranslatedFieldNames() {
			return translatedFieldNames;
		}

	}// End TranslatedTable

	/**
	 * Map key for a table; the schema may be null.
	 */
	private static class ConnectionSchemaTable {
		private String connectionName;
		private String schemaName;
		private String tableName;

		public ConnectionSchemaTable(String connectionName, String schemaName,
				String tableName) {
			this.connectionName = connectionName;
			this.schemaName = schemaName;
			this.tableName = tableName;
		}

		public String getConnectionName() {
			return connectionName;
		}

		public String getSchemaName() {
			return schemaName;
		}

		public String getTableName() {
			return tableName;
		}

		/**
		 * Sums the three hashes, substituting 77, 88 or 99 for a null field, so keys that are
		 * equal under equals hash alike; for instance any key with a null schema gets 88 for that
		 * part.
		 */
		public int hashCode() {
			return (this.connectionName == null ? 77 : this.connectionName
					.hashCode())
					+ (this.schemaName == null ? 88 : this.schemaName
							.hashCode())
					+ (this.tableName == null ? 99 : this.tableName.hashCode());
		}

		/**
		 * Equal only to another key whose three fields all compare equal with
		 * ComparatorUtils.equals.
		 */
		public boolean equals(Object o) {
			if (!(o instanceof ConnectionSchemaTable)) {
				return false;
			}
			ConnectionSchemaTable cst = (ConnectionSchemaTable) o;
			return ComparatorUtils.equals(this.connectionName,
					cst.connectionName)
					&& ComparatorUtils.equals(this.schemaName, cst.schemaName)
					&& ComparatorUtils.equals(this.tableName, cst.tableName);
		}
	}// End ConnectionSchemaTable

	/**
	 * Returns true only when both named data sets exist and every required column name is present
	 * in each; building the data models can throw TableDataException.
	 */
	private static boolean checkExistOfEmbbededTableData()
			throws TableDataException {
		TableData translatedTableNamesTD = DatasourceManager.getInstance()
				.getTableData("__bi_translated_table_names__");
		TableData translatedFieldNamesTD = DatasourceManager.getInstance()
				.getTableData("__bi_translated_field_names__");
		if (translatedTableNamesTD == null || translatedFieldNamesTD == null) {
			return false;
		}
		Calculator c = Calculator.createCalculator();
		DataModel tableDM = translatedTableNamesTD.createDataModel(c);
		DataModel fieldDM = translatedFieldNamesTD.createDataModel(c);
		Map tableColumns = new HashMap();
		for (int i = 0, count = tableDM.getColumnCount(); i < count; i++) {
			String columnName = tableDM.getColumnName(i);
			if (columnName != null) {
				// Names are lowercased so the check ignores case, for example Table_Name matches
				// table_name; null names are skipped and only presence is tested, not position.
				tableColumns.put(columnName.toLowerCase(), new Integer(i));
			}
		}
		for (int i = 0; i < AVAILABLE_COLUMN_NAMES_2_TRANSLATE_TABLE.length; i++) {
			if (tableColumns.get(AVAILABLE_COLUMN_NAMES_2_TRANSLATE_TABLE[i]) == null) {
				return false;
			}
		}
		Map fieldColumns = new HashMap();
		for (int i = 0, count = fieldDM.getColumnCount(); i < count; i++) {
			String columnName = fieldDM.getColumnName(i);
			if (columnName != null) {
				fieldColumns.put(columnName.toLowerCase(), new Integer(i));
			}
		}
		for (int i = 0; i < AVAILABLE_COLUMN_NAMES_2_TRANSLATE_FIELD.length; i++) {
			if (fieldColumns.get(AVAILABLE_COLUMN_NAMES_2_TRANSLATE_FIELD[i]) == null) {
				return false;
			}
		}
		return true;
	}// End checkExistOfEmbbededTableData

}
