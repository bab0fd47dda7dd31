/*
 * Holds connection-level configuration in one XML file: the name translations per connection, the
 * list of table relations (primary key to foreign key), the added-column relations, the
 * incremental update tables and optional login-user info. Like the package manager it is a lazy
 * singleton, dropped on an environment change and read again from the file on the next
 * getInstance. Relation queries scan the relation list and match through BITableRelation's primary
 * and foreign key checks, and getAllKeysByTargets walks relations breadth-first from each target
 * table. readXML hands each child element to the matching object by tag, and writeXML writes the
 * same parts back.
 */
package com.fr.bi.aconfig;

import com.fr.bi.aconfig.fieldrelation.BIFieldRelation;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the configuration says about the data connections: the name translations per connection,
 * the relations between tables (primary key to foreign key), the added columns (field relations)
 * and the incremental update tables. Kept in the env folder.
 */
public class BIConnectionManager extends XMLFileManager {

    public static final String XML_TAG = "BIConnectionManager";

    private static BIConnectionManager manager;

    /**
     * Keyed by connection name; each entry holds that connection's table and field translations.
     */
    private Map<String, BITranslatedDB> translatedDBs = new LinkedHashMap<String, BITranslatedDB>();
    /**
     * A list rather than a set; addTableRelation keeps equal relations out.
     */
    private List<BITableRelation> relations = new ArrayList<BITableRelation>();
    private BIFieldRelation fieldRelation = new BIFieldRelation();
    /**
     * Keyed by the table's own key, so a table has at most one entry and adding it again replaces
     * the earlier one.
     */
    private Map<BITableKey, BIIncrementalUpdateTable> incrementalTables = new LinkedHashMap<BITableKey, BIIncrementalUpdateTable>();
    /**
     * Null until the file holds a login-user element.
     */
    private BILoginUserInfo loginUserInfo;

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                manager = null;
            }
        });
    }

    public static synchronized BIConnectionManager getInstance() {
        if (manager == null) {
            // The file is read completely before the instance is stored and returned.
            BIConnectionManager m = new BIConnectionManager();
            m.readXMLFile();
            manager = m;
        }
        return manager;
    }

    @Override
    public String fileName() {
        return "biconnection.xml";
    }

    /**
     * Saves the table name and field name translations of one table (connection_name, schema_name,
     * table_name, table_name_text and translated_fields, or else fields, as [{field_name,
     * field_name_text}]). Without overwrite, translations already given are kept.
     */
    public synchronized void saveTableTranslaterByJson(JSONObject jo, boolean overwrite) throws JSONException {
        String connectionName = jo.getString("connection_name");
        // A connection's translation entry is created on its first save.
        BITranslatedDB db = translatedDBs.get(connectionName);
        if (db == null) {
            db = new BITranslatedDB(connectionName);
            translatedDBs.put(connectionName, db);
        }
        // translated_fields is preferred over fields; with neither, an empty array is passed.
        JSONArray fields = jo.has("translated_fields") ? jo.getJSONArray("translated_fields")
                : jo.has("fields") ? jo.getJSONArray("fields") : new JSONArray();
        // Schema and table_name_text are null when absent, and overwrite is passed through to the
        // connection's entry.
        db.saveTableTranslater(jo.has("schema_name") ? jo.getString("schema_name") : null, jo.getString("table_name"),
                jo.has("table_name_text") ? jo.getString("table_name_text") : null, fields, overwrite);
    }

    /**
     * Never null: a table without translations gets a translater that translates nothing.
     */
    public BITableTranslater getTableTranslater(String dbName, String schema, String tableName) {
        BITranslatedDB db = translatedDBs.get(dbName);
        // Falls back to a new BITranslatedDBTable for the table name when the connection has no
        // translations, the table name is null, or the connection has none for this table.
        BITableTranslater translater = db == null || tableName == null ? null : db.getTableTranslater(schema, tableName);
        return translater == null ? new BITranslatedDBTable(tableName) : translater;
    }

    public synchronized void addTableRelation(BITableRelation relation) {
        // Null and equal relations are ignored, so a file listing a relation twice loads it once.
        if (relation != null && !relations.contains(relation)) {
            relations.add(relation);
        }
    }

    /**
     * Removes every relation whose foreign key is the given field.
     */
    public synchronized void clearRelationByForeignField(String dbName, String schema, String table, String dbLink, String field) {
        // The iterator's remove deletes while scanning; removing through the list inside a
        // for-each loop would throw ConcurrentModificationException.
        Iterator<BITableRelation> it = relations.iterator();
        while (it.hasNext()) {
            if (it.next().matchForeignKey(dbName, schema, table, dbLink, field)) {
                it.remove();
            }
        }
    }

    public synchronized List<BITableRelation> getAllRelations() {
        // Returns a copy, so callers can loop over it outside the lock while relations change.
        return new ArrayList<BITableRelation>(relations);
    }

    /**
     * The relations whose primary key lies in the given table.
     */
    public synchronized Iterator<BITableRelation> getImportConnectionIterator(BITableKey table) {
        List<BITableRelation> result = new ArrayList<BITableRelation>();
        for (BITableRelation relation : relations) {
            // Matches on the table only, with no field, so each relation into this table counts
            // once.
            if (relation.matchPrimaryKey(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink())) {
                result.add(relation);
            }
        }
        return result.iterator();
    }

    public synchronized boolean isPrimayKey(String dbName, String schema, String table, String dbLink, String field) {
        // Returns on the first relation whose primary key is this field.
        for (BITableRelation relation : relations) {
            if (relation.matchPrimaryKey(dbName, schema, table, dbLink, field)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isForeignKey(String dbName, String schema, String table, String dbLink, String field) {
        // Returns on the first relation whose foreign key is this field.
        for (BITableRelation relation : relations) {
            if (relation.matchForeignKey(dbName, schema, table, dbLink, field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each target table, the primary key fields of the tables it reaches through its foreign
     * keys (the tables whose fields can be dimensions of it), following relations transitively.
     */
    public synchronized Collection<Set<BIAbstractFieldDefine>> getAllKeysByTargets(List<BITableKey> targets) {
        List<Set<BIAbstractFieldDefine>> result = new ArrayList<Set<BIAbstractFieldDefine>>();
        for (BITableKey target : targets) {
            Set<BIAbstractFieldDefine> keys = new LinkedHashSet<BIAbstractFieldDefine>();
            // visited stops loops: in a cycle orders to customers to orders, orders is not queued
            // again.
            Set<BITableKey> visited = new HashSet<BITableKey>();
            List<BITableKey> queue = new ArrayList<BITableKey>();
            queue.add(target);
            visited.add(target);
            while (!queue.isEmpty()) {
                // remove(0) takes from the front, so tables are visited breadth-first.
                BITableKey table = queue.remove(0);
                for (BITableRelation relation : relations) {
                    if (relation.matchForeignKey(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink())) {
                        // For each foreign key in the current table, the referenced primary key
                        // field is collected and its table queued once. With orders.customer_id to
                        // customers.id and customers.region_id to regions.id, the target orders
                        // gives customers.id and regions.id.
                        keys.add(relation.getPrimaryKey());
                        BITableKey primary = relation.getPrimaryKey().createKey();
                        if (visited.add(primary)) {
                            queue.add(primary);
                        }
                    }
                }
            }
            // One set per target, in the order of the targets.
            result.add(keys);
        }
        return result;
    }

    public BIFieldRelation getFieldRelation() {
        // Not synchronized; callers get the shared object itself.
        return fieldRelation;
    }

    public synchronized void addOrUpdateIncrementalTable(BIIncrementalUpdateTable table) {
        // Keyed by table.createKey(), replacing any earlier table with the same key.
        incrementalTables.put(table.createKey(), table);
    }

    public synchronized BIIncrementalUpdateTable getIncrementalTable(BITableKey key) {
        return incrementalTables.get(key);
    }

    /**
     * Null unless the file names the login users' field.
     */
    public BILoginUserInfo getLoginUserInfo() {
        return loginUserInfo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Acts only on this manager's root element; children with other tags are ignored.
        if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(), XML_TAG)) {
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader reader) {
                    if (!reader.isChildNode()) {
                        return;
                    }
                    String tag = reader.getTagName();
                    if (ComparatorUtils.equals(tag, BITranslatedDB.XML_TAG)) {
                        BITranslatedDB db = new BITranslatedDB();
                        reader.readXMLObject(db);
                        // Keyed by the connection name read from the file; a later entry for the
                        // same connection replaces the earlier one.
                        translatedDBs.put(db.getConnectionName(), db);
                    } else if (ComparatorUtils.equals(tag, BITableRelation.XML_TAG)) {
                        BITableRelation relation = new BITableRelation();
                        reader.readXMLObject(relation);
                        // Goes through addTableRelation so duplicate relations in the file are
                        // dropped.
                        addTableRelation(relation);
                    } else if (ComparatorUtils.equals(tag, BIFieldRelation.XML_TAG)) {
                        // The field relations read straight from this reader into the existing
                        // object instead of through readXMLObject.
                        fieldRelation.readXML(reader);
                    } else if (ComparatorUtils.equals(tag, BILoginUserInfo.XML_TAG)) {
                        // A new object each time, so when the file holds several login-user
                        // elements the last one is kept.
                        loginUserInfo = new BILoginUserInfo();
                        reader.readXMLObject(loginUserInfo);
                    } else if (ComparatorUtils.equals(tag, BIIncrementalUpdateTable.XML_TAG)) {
                        BIIncrementalUpdateTable table = new BIIncrementalUpdateTable();
                        reader.readXMLObject(table);
                        addOrUpdateIncrementalTable(table);
                    }
                }
            });
        }
    }

    @Override
    public synchronized void writeXML(XMLPrintWriter writer) {
        // Written in the order translations, relations, field relations, incremental tables, then
        // login info, which is written only when present.
        writer.startTAG(XML_TAG);
        for (BITranslatedDB db : translatedDBs.values()) {
            db.writeXML(writer);
        }
        for (BITableRelation relation : relations) {
            relation.writeXML(writer);
        }
        fieldRelation.writeXML(writer);
        for (BIIncrementalUpdateTable table : incrementalTables.values()) {
            table.writeXML(writer);
        }
        if (loginUserInfo != null) {
            loginUserInfo.writeXML(writer);
        }
        writer.end();
    }
}
