/*
 * Holds one business package's tables, grouped by connection name, and each user's row rights, and
 * reads and writes both as XML. readXML is called for the attributes and for each child element:
 * the name attribute sets the package name, each connection element appends its tables through
 * addTable, and each user element registers a rights list before its right children fill it.
 * getTable looks a table up by BITableKey, and contains uses it so that asJsonWithTableRelations
 * keeps only relations with both ends in this package. writeXML writes the layout that readXML
 * reads.
 */
package com.fr.bi.aconfig;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A business package: its tables by connection name, and the users who may analyse it, each with
 * the row rights they get (a list of alternatives, each a list of filters that all apply).
 */
public class BIBusiPack implements XMLable {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "BIBusiPack";

    private String name;
    /**
     * Insertion order of the LinkedHashMap decides the order of connections in the JSON and the
     * XML. Each connection's array is replaced by a new, longer one on every addTable rather than
     * grown in place.
     */
    private Map<String, BIBusiTable[]> tables = new LinkedHashMap<String, BIBusiTable[]>();
    /**
     * Keyed by user id; each value is a list of alternatives, and each alternative is a list of
     * filter objects. Having the key at all is what isAvailableFor checks, so a user with an empty
     * list still has access to the package.
     */
    private Map<Long, List<List<JSONObject>>> userRights = new LinkedHashMap<Long, List<List<JSONObject>>>();

    public BIBusiPack() {
    }

    public BIBusiPack(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * Entries of connection name and that connection's tables.
     */
    public Iterator getConnectionIterator() {
        return tables.entrySet().iterator();
    }

    public int getTableCount() {
        // Sums the array lengths over all connections; for example, connections holding 3 and 2
        // tables give 5.
        int count = 0;
        for (BIBusiTable[] ts : tables.values()) {
            count += ts.length;
        }
        return count;
    }

    /**
     * The table, or null; a null dbLink matches any.
     */
    public BIBusiTable getTable(String connectionName, String schema, String tableName, String dbLink) {
        // The wanted key and each candidate's key both use the argument connectionName, so the
        // connection is matched only by findTables, and only schema, name and dbLink are compared
        // here.
        BITableKey key = new BITableKey(connectionName, schema, tableName, dbLink);
        BIBusiTable[] ts = findTables(connectionName);
        for (int i = 0; ts != null && i < ts.length; i++) {
            // When dbLink is null the candidate's key also gets a null dbLink, so the table's own
            // dbLink plays no part; a lookup with dbLink null finds a table whatever its dbLink.
            if (key.equals(new BITableKey(connectionName, ts[i].getSchema(), ts[i].getName(), dbLink == null ? null : ts[i].getDBLink()))) {
                return ts[i];
            }
        }
        return null;
    }

    private BIBusiTable[] findTables(String connectionName) {
        // Connection names are compared ignoring case here, while addTable uses an exact map get;
        // a lookup for "Conn" finds tables kept under "conn", but adding under "Conn" creates a
        // separate entry. A null name matches nothing and gives null.
        for (Map.Entry<String, BIBusiTable[]> entry : tables.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(connectionName)) {
                return entry.getValue();
            }
        }
        return null;
    }

    void setTables(BIBusiPack pack) {
        // Takes the other pack's map itself, not a copy, so afterwards both packs hold the same
        // map.
        tables = pack.tables;
    }

    void addTable(String connectionName, BIBusiTable table) {
        // Does not check whether the table is already there; addATable2PackByName checks with
        // getTable before calling this.
        BIBusiTable[] ts = tables.get(connectionName);
        List<BIBusiTable> list = new ArrayList<BIBusiTable>();
        for (int i = 0; ts != null && i < ts.length; i++) {
            list.add(ts[i]);
        }
        list.add(table);
        tables.put(connectionName, list.toArray(new BIBusiTable[list.size()]));
    }

    public boolean isAvailableFor(long userId) {
        // True even when the user's rights list is empty.
        return userRights.containsKey(userId);
    }

    public List<List<JSONObject>> getUserRights(long userId) {
        return userRights.get(userId);
    }

    /**
     * Every row right filter of every user of the package.
     */
    public Collection<JSONObject> createAllFilterJSONCollection() {
        // Flattens every alternative of every user into one list; filters that repeat across users
        // or alternatives are kept each time.
        List<JSONObject> filters = new ArrayList<JSONObject>();
        for (List<List<JSONObject>> rights : userRights.values()) {
            for (List<JSONObject> right : rights) {
                filters.addAll(right);
            }
        }
        return filters;
    }

    /**
     * package_name and tables (each with its translated name).
     */
    public JSONObject asJsonWithTableNames() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("package_name", name);
        JSONArray ja = new JSONArray();
        // Tables of all connections go into one array, and each gets the connection name from its
        // map key.
        for (Map.Entry<String, BIBusiTable[]> entry : tables.entrySet()) {
            for (BIBusiTable table : entry.getValue()) {
                ja.put(table.asJsonWithTableName(entry.getKey()));
            }
        }
        jo.put("tables", ja);
        return jo;
    }

    /**
     * The tables, and the relations between two tables of the package.
     */
    public JSONObject asJsonWithTableRelations() throws Exception {
        JSONObject jo = asJsonWithTableNames();
        JSONArray ja = new JSONArray();
        for (BITableRelation relation : BIConnectionManager.getInstance().getAllRelations()) {
            // Both ends must be found through contains, which uses getTable's matching, so a
            // relation with only one table in this package is left out.
            if (contains(relation.getPrimaryKey().createKey()) && contains(relation.getForeignKey().createKey())) {
                ja.put(relation.createJSON());
            }
        }
        jo.put("relations", ja);
        return jo;
    }

    public JSONObject asJsonWithTablesNamesDezi() throws Exception {
        return asJsonWithTableNames();
    }

    private boolean contains(BITableKey key) {
        // The key's db name is used as the connection name.
        return getTable(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink()) != null;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
        } else if (ComparatorUtils.equals(reader.getTagName(), "connection")) {
            // Captured as a final local so the anonymous reader below can file each child table
            // under this connection.
            final String connectionName = reader.getAttrAsString("name", null);
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader child) {
                    if (child.isChildNode() && ComparatorUtils.equals(child.getTagName(), BIBusiTable.XML_TAG)) {
                        BIBusiTable table = new BIBusiTable();
                        child.readXMLObject(table);
                        // Tables are appended in file order.
                        addTable(connectionName, table);
                    }
                }
            });
        } else if (ComparatorUtils.equals(reader.getTagName(), "user")) {
            final List<List<JSONObject>> rights = new ArrayList<List<JSONObject>>();
            // The rights list is put into the map before the children are read, so a user element
            // without right children still grants access. A missing id attribute gives the key -1.
            userRights.put(reader.getAttrAsLong("id", -1), rights);
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader child) {
                    if (child.isChildNode() && ComparatorUtils.equals(child.getTagName(), "right")) {
                        try {
                            // The right's filters are kept as a JSON array string; a missing value
                            // gives an empty alternative, and text that cannot be parsed ends the
                            // read with an IllegalArgumentException.
                            JSONArray ja = new JSONArray(child.getAttrAsString("value", "[]"));
                            List<JSONObject> right = new ArrayList<JSONObject>();
                            for (int i = 0; i < ja.length(); i++) {
                                right.add(ja.getJSONObject(i));
                            }
                            rights.add(right);
                        } catch (Exception e) {
                            throw new IllegalArgumentException(e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The root element carries the name; connection elements with their tables come next, then
        // user elements.
        writer.startTAG(XML_TAG).attr("name", name);
        for (Map.Entry<String, BIBusiTable[]> entry : tables.entrySet()) {
            writer.startTAG("connection").attr("name", entry.getKey());
            for (BIBusiTable table : entry.getValue()) {
                table.writeXML(writer);
            }
            writer.end();
        }
        for (Map.Entry<Long, List<List<JSONObject>>> entry : userRights.entrySet()) {
            writer.startTAG("user").attr("id", entry.getKey().longValue());
            for (List<JSONObject> right : entry.getValue()) {
                JSONArray ja = new JSONArray();
                for (JSONObject filter : right) {
                    ja.put(filter);
                }
                // Each alternative becomes one right element whose value is its JSON array string,
                // the form read back at the user branch of readXML.
                writer.startTAG("right").attr("value", ja.toString()).end();
            }
            writer.end();
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The class extends only Object, so this is Object.clone: the copy shares the tables and
        // userRights maps with the original.
        return super.clone();
    }
}
