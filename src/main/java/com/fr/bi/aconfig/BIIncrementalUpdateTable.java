/*
 * Holds the connection, schema, table name and database link of one table, plus an hour and a
 * frequency, and moves them between JSON and XML. parseJSON and readXML fill the same fields, and
 * writeXML writes them back as attributes of one tag, so the attribute names in readXML and
 * writeXML must stay in step.
 */
package com.fr.bi.aconfig;

import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The incremental update schedule (hour and frequency) of one table.
 */
public class BIIncrementalUpdateTable extends BIAbstractTableDefine implements ParseJSON, XMLable {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "BIIncrementalUpdateTable";

    private int hour;
    private int frequency;

    public int getHour() {
        return hour;
    }

    public int getFrequency() {
        return frequency;
    }

    /**
     * Reads the table (connection_name, schema_name, table_name, dbLink), hour and frequency.
     */
    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        setDbName(jo.getString("connection_name"));
        // schema_name and dbLink are read only when present and otherwise become null;
        // connection_name, table_name, hour and frequency are read without a presence check.
        setSchema(jo.has("schema_name") ? jo.getString("schema_name") : null);
        setTableName(jo.getString("table_name"));
        setDBLink(jo.has("dbLink") ? jo.getString("dbLink") : null);
        hour = jo.getInt("hour");
        frequency = jo.getInt("frequency");
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Fields are set only at the attribute stage of the reader. A missing hour or frequency
        // reads as 0, a missing dbName or tableName as the empty string, and a missing schema or
        // dbLink as null.
        if (reader.isAttr()) {
            setDbName(reader.getAttrAsString("dbName", ""));
            setSchema(reader.getAttrAsString("schema", null));
            setTableName(reader.getAttrAsString("tableName", ""));
            setDBLink(reader.getAttrAsString("dbLink", null));
            hour = reader.getAttrAsInt("hour", 0);
            frequency = reader.getAttrAsInt("frequency", 0);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("dbName", getDbName()).attr("schema", getSchema()).attr("tableName", getTableName())
                .attr("dbLink", getDBLink()).attr("hour", hour).attr("frequency", frequency).end();
    }
}
