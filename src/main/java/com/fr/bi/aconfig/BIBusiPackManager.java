/*
 * Keeps the business packages by name, plus the hour and frequency of the scheduled cube update,
 * in one XML file, loaded as a lazy singleton that an environment change discards so that the next
 * getInstance reads the file again. The public methods are synchronized on the instance and serve
 * lookups filtered by a design session's or a user id's access, JSON lists for the pages, a
 * keyword search over tables and fields, and edits that rename a package, replace its tables or
 * add one table. readXML fills the packages and the schedule from the file, and writeXML writes
 * them in the same shape. Cube building after a save runs on its own thread through CubeManager.
 */
package com.fr.bi.aconfig;

import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The business packages by name, and the hour and frequency (in days) of the scheduled cube
 * update. Kept in the env folder.
 */
public class BIBusiPackManager extends XMLFileManager {

    public static final String XML_TAG = "BIBusiPackManager";

    /**
     * Set to null by the environment listener below; getInstance then builds and reads a new one.
     */
    private static BIBusiPackManager manager;

    private Map<String, BIBusiPack> packs = new LinkedHashMap<String, BIBusiPack>();
    /**
     * These defaults stay when the file has no update_hour or update_frequency attribute, because
     * readXML passes the current values as defaults.
     */
    private int updateHour = 0;
    private int updateFrequency = 1;

    static {
        // Registered once when the class loads.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                manager = null;
            }
        });
    }

    public static synchronized BIBusiPackManager getInstance() {
        if (manager == null) {
            // The new manager is read completely into a local before being stored, so getInstance
            // never hands out one whose file is still being read.
            BIBusiPackManager m = new BIBusiPackManager();
            m.readXMLFile();
            manager = m;
        }
        return manager;
    }

    @Override
    public String fileName() {
        return "bibusipack.xml";
    }

    public synchronized BIBusiPack[] getAllAnalysisUseBIPack() {
        // Returns an array snapshot; packages added or renamed later do not appear in it.
        return packs.values().toArray(new BIBusiPack[packs.size()]);
    }

    public synchronized BIBusiPack getFinalVersionOfPackByName(String name) {
        return packs.get(name);
    }

    /**
     * The package, when the session's user may analyse it.
     */
    public synchronized BIBusiPack getAnalysisUsePackByName(BIDesignSessionIDInfo session, String name) {
        BIBusiPack pack = packs.get(name);
        // Null both when the name is unknown and when the session may not use the package.
        return pack != null && session.isPackAvailableForDesign(name) ? pack : null;
    }

    public synchronized boolean hasAvailableAnalysisPacks() {
        return !packs.isEmpty();
    }

    public synchronized BIBusiPack[] getAllUserAvailableBIPack(BIDesignSessionIDInfo session) {
        // Keeps the order of packs and asks the session about each package by name.
        List<BIBusiPack> result = new ArrayList<BIBusiPack>();
        for (BIBusiPack pack : packs.values()) {
            if (session.isPackAvailableForDesign(pack.getName())) {
                result.add(pack);
            }
        }
        return result.toArray(new BIBusiPack[result.size()]);
    }

    /**
     * The names of the packages the user may analyse.
     */
    public synchronized Set<String> loadAllAvailablePackages(long userId) {
        // Unlike the session-based methods, access here comes from the package's own userRights,
        // through isAvailableFor.
        Set<String> names = new LinkedHashSet<String>();
        for (BIBusiPack pack : packs.values()) {
            if (pack.isAvailableFor(userId)) {
                names.add(pack.getName());
            }
        }
        return names;
    }

    /**
     * The user's row rights in each of the given packages that has some.
     */
    public synchronized Iterator<Map.Entry<String, List<List<JSONObject>>>> getUserFilterValuesIterator(long userId, Set<String> packNames) {
        Map<String, List<List<JSONObject>>> rights = new LinkedHashMap<String, List<List<JSONObject>>>();
        // Names with no package, or whose package has no rights for the user, are skipped; the
        // lists returned are the packages' own lists, not copies.
        for (String name : packNames) {
            BIBusiPack pack = packs.get(name);
            if (pack != null && pack.getUserRights(userId) != null) {
                rights.put(name, pack.getUserRights(userId));
            }
        }
        return rights.entrySet().iterator();
    }

    /**
     * [{package_name, table_count}] of every package.
     */
    public synchronized JSONArray asJsonWithPackageCount() throws Exception {
        return asJsonWithPackageCount(packs.values());
    }

    public synchronized JSONArray asJsonWithPackageCount(BIDesignSessionIDInfo session) throws Exception {
        List<BIBusiPack> available = new ArrayList<BIBusiPack>();
        // Only the packages the session may use are counted.
        for (BIBusiPack pack : getAllUserAvailableBIPack(session)) {
            available.add(pack);
        }
        return asJsonWithPackageCount(available);
    }

    private JSONArray asJsonWithPackageCount(Iterable<BIBusiPack> list) throws Exception {
        JSONArray ja = new JSONArray();
        for (BIBusiPack pack : list) {
            JSONObject jo = new JSONObject();
            jo.put("package_name", pack.getName());
            // table_count is the number of tables over all connections of the package.
            jo.put("table_count", pack.getTableCount());
            ja.put(jo);
        }
        return ja;
    }

    /**
     * The tables and fields, of the packages the session may analyse, whose names or translated
     * names contain the keyword (ignoring case); a package, table or connection given narrows the
     * search to it. {tables: [table], fields: [field]}, each with its package_name.
     */
    public synchronized JSONObject search4keywordAsJson(BIDesignSessionIDInfo session, String keyword, String packageName,
                                                        String tableName, String connectionName) throws Exception {
        // Upper-cased once so the match ignores case. A null keyword becomes the empty string,
        // which every string contains, so then every table with a non-null name and every listed
        // field matches.
        String word = keyword == null ? "" : keyword.toUpperCase();
        JSONArray tables = new JSONArray();
        JSONArray fields = new JSONArray();
        for (BIBusiPack pack : getAllUserAvailableBIPack(session)) {
            // A blank package, connection or table filter is ignored; a non-blank one must equal
            // the name exactly, with case, unlike BIBusiPack's connection lookup.
            if (StringUtils.isNotBlank(packageName) && !ComparatorUtils.equals(packageName, pack.getName())) {
                continue;
            }
            Iterator it = pack.getConnectionIterator();
            while (it.hasNext()) {
                Map.Entry<String, BIBusiTable[]> entry = (Map.Entry<String, BIBusiTable[]>) it.next();
                if (StringUtils.isNotBlank(connectionName) && !ComparatorUtils.equals(connectionName, entry.getKey())) {
                    continue;
                }
                for (BIBusiTable table : entry.getValue()) {
                    if (StringUtils.isNotBlank(tableName) && !ComparatorUtils.equals(tableName, table.getName())) {
                        continue;
                    }
                    JSONObject tableJo = table.asJsonWithTableName(entry.getKey());
                    // package_name is added to the table JSON only when it matches, just before it
                    // goes into the result.
                    if (contains(word, table.getName(), tableJo, "table_name_text")) {
                        tables.put(tableJo.put("package_name", pack.getName()));
                    }
                    // The field list comes from asJsonWithFieldDetailInfor, so only usable fields
                    // are searched.
                    JSONArray fieldArray = table.asJsonWithFieldDetailInfor(pack.getName(), entry.getKey()).getJSONArray("fields");
                    for (int i = 0; i < fieldArray.length(); i++) {
                        JSONObject fieldJo = fieldArray.getJSONObject(i);
                        if (contains(word, fieldJo.getString("field_name"), fieldJo, "field_name_text")) {
                            fields.put(fieldJo.put("package_name", pack.getName()));
                        }
                    }
                }
            }
        }
        JSONObject jo = new JSONObject();
        jo.put("tables", tables);
        jo.put("fields", fields);
        return jo;
    }

    private static boolean contains(String word, String name, JSONObject jo, String textKey) throws Exception {
        // && binds before ||, so either the raw name or the translated text may match. For example
        // keyword "sal" becomes "SAL" and matches the name "Sales" through "SALES".
        return name != null && name.toUpperCase().contains(word)
                || jo.has(textKey) && jo.getString(textKey).toUpperCase().contains(word);
    }

    public synchronized void renameBusiPack(String oldName, String newName) {
        BIBusiPack pack = packs.get(oldName);
        // Nothing happens when the old name is unknown or the new name is taken; renaming to the
        // same name also stops here, since that name is already a key.
        if (pack == null || packs.containsKey(newName)) {
            return;
        }
        // The map is rebuilt so the renamed package keeps its place; removing and re-putting the
        // entry would move it to the end. For packages a, b, c, renaming b to x gives a, x, c.
        Map<String, BIBusiPack> renamed = new LinkedHashMap<String, BIBusiPack>();
        for (Map.Entry<String, BIBusiPack> entry : packs.entrySet()) {
            renamed.put(entry.getKey().equals(oldName) ? newName : entry.getKey(), entry.getValue());
        }
        // The package's own name is updated too, since lookups go by map key but JSON and XML use
        // getName.
        pack.setName(newName);
        packs = renamed;
    }

    /**
     * Creates and registers an empty package when the name is unknown, so the save methods work
     * for new packages.
     */
    private BIBusiPack getOrCreatePack(String name) {
        BIBusiPack pack = packs.get(name);
        if (pack == null) {
            pack = new BIBusiPack(name);
            packs.put(name, pack);
        }
        return pack;
    }

    /**
     * Makes the package hold exactly the given tables ({connection_name, schema_name, table_name,
     * dbLink}); tables it held before keep their fields, new ones get the fields of their source.
     */
    public synchronized void savePackInforByName(String packName, JSONArray tables) throws Exception {
        BIBusiPack pack = getOrCreatePack(packName);
        // A fresh package collects the tables to keep; its map then replaces the old one, so
        // tables missing from the JSON are dropped.
        BIBusiPack saved = new BIBusiPack(packName);
        for (int i = 0; i < tables.length(); i++) {
            JSONObject jo = tables.getJSONObject(i);
            String connectionName = jo.getString("connection_name");
            // Schema and dbLink are null when absent, and a null dbLink finds an existing table
            // whatever its dbLink.
            String schema = jo.has("schema_name") ? jo.getString("schema_name") : null;
            String tableName = jo.getString("table_name");
            String dbLink = jo.has("dbLink") ? jo.getString("dbLink") : null;
            // Existing table objects are reused, keeping their fields and usability; only tables
            // not found are built from their source, with fields read at once.
            BIBusiTable table = pack.getTable(connectionName, schema, tableName, dbLink);
            saved.addTable(connectionName, table != null ? table
                    : BIBusiTable.createByConnectionNameAndTableName(connectionName, schema, tableName, dbLink));
        }
        pack.setTables(saved);
    }

    public synchronized void addATable2PackByName(String packName, BITableKey table) {
        BIBusiPack pack = getOrCreatePack(packName);
        // The table is added only when getTable does not already find it under that connection.
        if (pack.getTable(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink()) == null) {
            pack.addTable(table.getDbName(), BIBusiTable.createByConnectionNameAndTableName(table.getDbName(),
                    table.getSchema(), table.getTableName(), table.getDBLink()));
        }
    }

    /**
     * Builds the cube of the saved packages, in the background.
     */
    public void generateCubeAfterSavePackInfor() {
        // Not synchronized: it starts a thread named bi-generate-cube that calls generateCubes and
        // returns at once, without waiting for the cubes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CubeManager.getCubeManager().generateCubes();
            }
        }, "bi-generate-cube").start();
    }

    /**
     * Stores the values as given, with no range check.
     */
    public synchronized void setUpdateTime(int hour, int frequency) {
        updateHour = hour;
        updateFrequency = frequency;
    }

    public synchronized int getUpdateHour() {
        return updateHour;
    }

    public synchronized int getUpdateFrequency() {
        return updateFrequency;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Acts only on the root element of this manager; the schedule attributes fall back to the
        // current values.
        if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(), XML_TAG)) {
            updateHour = reader.getAttrAsInt("update_hour", updateHour);
            updateFrequency = reader.getAttrAsInt("update_frequency", updateFrequency);
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(), BIBusiPack.XML_TAG)) {
                        BIBusiPack pack = new BIBusiPack();
                        reader.readXMLObject(pack);
                        // Packages are keyed by the name read from the file; a later package with
                        // the same name replaces the earlier one but keeps the earlier one's place
                        // in the LinkedHashMap.
                        packs.put(pack.getName(), pack);
                    }
                }
            });
        }
    }

    @Override
    public synchronized void writeXML(XMLPrintWriter writer) {
        // The schedule goes on the root element's attributes and each package becomes a child
        // element, as readXML expects.
        writer.startTAG(XML_TAG).attr("update_hour", updateHour).attr("update_frequency", updateFrequency);
        for (BIBusiPack pack : packs.values()) {
            pack.writeXML(writer);
        }
        writer.end();
    }
}
