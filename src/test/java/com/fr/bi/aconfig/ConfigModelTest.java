/*
 * JUnit tests of the BI configuration model: table relations and key lookups, table and field
 * translations, business package edits, and writing the connection and package managers as XML and
 * reading them back. Before each test a fresh temporary folder gets the demo datasource and SQL
 * files and is made the current Env. The tests then fetch the manager singletons through
 * getInstance, change them directly and check them through their public lookups. The round-trip
 * test relies on a new Env over the same folder making getInstance return managers read back from
 * the files written there.
 */
package com.fr.bi.aconfig;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldRelation;
import com.fr.bi.aconfig.fieldrelation.BIOneFieldIsometricUnionRelation;
import com.fr.bi.aconfig.fieldrelation.BIOneFieldUnionRelation;
import com.fr.bi.aconfig.fieldrelation.BITwoFieldUnionRelation;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BITableFieldDefine;
import com.fr.bi.util.BIDataUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.file.XMLFileManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules the configuration rests on: relations, translations, package edits and the XML the
 * managers keep.
 */
public class ConfigModelTest {

    /**
     * JUnit creates a new folder for each test. The managers' files land here, and ConfigModelTest
     * writes the package manager's file here by hand.
     */
    @TempDir
    File env;

    @BeforeEach
    public void useEnv() throws Exception {
        // Both files come from the project's env folder, resolved against the working directory,
        // so the tests must run from the project root.
        Files.copy(new File("env", "datasource.xml").toPath(), new File(env, "datasource.xml").toPath());
        Files.copy(new File("env", "demo.sql").toPath(), new File(env, "demo.sql").toPath());
        // The Env is made current only after both copies are in place.
        FRContext.setCurrentEnv(new Env(env.getPath()));
    }

    /**
     * A relation with CUSTOMER.ID on the primary side and ORDERS.CUSTOMER_ID on the foreign side,
     * both in schema PUBLIC of connection demo; later lookups read ORDERS back as its foreign key
     * table.
     */
    private static BITableRelation customerOfOrder() {
        return new BITableRelation("demo", "PUBLIC", "CUSTOMER", null, "ID", "demo", "PUBLIC", "ORDERS", null, "CUSTOMER_ID");
    }

    /**
     * Shows that duplicate and null relations are not stored, that key lookups ignore the letter
     * case of every name part, and that clearing a relation by its foreign field removes only that
     * relation.
     */
    @Test
    public void relationsAreMatchedByPrimaryAndForeignKey() {
        BIConnectionManager cm = BIConnectionManager.getInstance();
        cm.addTableRelation(customerOfOrder());
        // An equal relation added a second time is not counted again.
        cm.addTableRelation(customerOfOrder());
        // A null relation is dropped without an exception. With the CITY relation below, the total
        // is two.
        cm.addTableRelation(null);
        cm.addTableRelation(new BITableRelation("demo", "PUBLIC", "CITY", null, "ID", "demo", "PUBLIC", "CUSTOMER", null, "CITY_ID"));
        assertEquals(2, cm.getAllRelations().size());
        // DEMO, public, customer and id in other letter cases still match the stored CUSTOMER.ID.
        assertTrue(cm.isPrimayKey("DEMO", "public", "customer", null, "id"));
        assertFalse(cm.isPrimayKey("demo", "PUBLIC", "ORDERS", null, "CUSTOMER_ID"));
        // A lower-case field name matches the stored CUSTOMER_ID as well.
        assertTrue(cm.isForeignKey("demo", "PUBLIC", "ORDERS", null, "customer_id"));
        assertFalse(cm.isForeignKey("demo", "PUBLIC", "ORDERS", null, "ID"));

        // The import iterator of a table lists the relations where that table is the primary side.
        // CUSTOMER is the foreign side of the CITY relation, so only the ORDERS relation appears.
        Iterator<BITableRelation> it = cm.getImportConnectionIterator(new BITableKey("demo", "PUBLIC", "CUSTOMER", null));
        assertEquals("ORDERS", it.next().getForeignKey().getTableName());
        assertFalse(it.hasNext());
        // ORDERS is the primary side of no relation, so its iterator is empty.
        assertFalse(cm.getImportConnectionIterator(new BITableKey("demo", "PUBLIC", "ORDERS", null)).hasNext());

        // ORDERS reaches CUSTOMER and, through it, CITY
        Set<BIAbstractFieldDefine> keys = cm.getAllKeysByTargets(Arrays.asList(new BITableKey("demo", "PUBLIC", "ORDERS", null))).iterator().next();
        // The set holds one key for each of the two hops walked from ORDERS.
        assertEquals(2, keys.size());

        // Matched with the table written in lower case. Only the ORDERS relation goes, so CITY to
        // CUSTOMER is left as the one relation.
        cm.clearRelationByForeignField("demo", "PUBLIC", "orders", null, "CUSTOMER_ID");
        assertFalse(cm.isForeignKey("demo", "PUBLIC", "ORDERS", null, "CUSTOMER_ID"));
        assertEquals(1, cm.getAllRelations().size());
    }

    /**
     * Builds the JSON that saveTableTranslaterByJson reads: connection demo, one table with its
     * display text and one translated field. Values are joined in without escaping, so they must
     * not contain quotes or backslashes.
     */
    private static JSONObject translation(String schema, String table, String text, String field, String fieldText) throws Exception {
        return new JSONObject("{\"connection_name\":\"demo\",\"schema_name\":\"" + schema + "\",\"table_name\":\"" + table + "\",\"table_name_text\":\""
                + text + "\",\"translated_fields\":[{\"field_name\":\"" + field + "\",\"field_name_text\":\"" + fieldText + "\"}]}");
    }

    /**
     * Shows that schema, table and field lookups ignore letter case. A save with false leaves an
     * existing table's translations as they are, while a save with true replaces the field text,
     * and a cloned schema's field translations are kept apart from the original's.
     */
    @Test
    public void translationsAreLookedUpAndSaved() throws Exception {
        BIConnectionManager cm = BIConnectionManager.getInstance();
        cm.saveTableTranslaterByJson(translation("dbo", "T1", "First", "A", "Alpha"), false);
        // DBO and the earlier dbo reach the same schema, which is why T1 is found under DBO
        // further down.
        cm.saveTableTranslaterByJson(translation("DBO", "T2", "Second", "B", "Beta"), false);
        // Table t2 in lower case finds the translation saved for T2.
        assertEquals("Second", cm.getTableTranslater("demo", "DBO", "t2").translateTableName("DBO", "T2"));
        // Field a in lower case finds A's text.
        assertEquals("Alpha", cm.getTableTranslater("demo", "dbo", "T1").translateFieldName("a"));

        // With false, the existing T1 keeps both its table text First and its field text Alpha.
        cm.saveTableTranslaterByJson(translation("DBO", "T1", "Other", "A", "Other"), false);
        assertEquals("First", cm.getTableTranslater("demo", "DBO", "T1").translateTableName("DBO", "T1"));
        assertEquals("Alpha", cm.getTableTranslater("demo", "DBO", "T1").translateFieldName("A"));
        // With true, the field text is replaced by Other.
        cm.saveTableTranslaterByJson(translation("DBO", "T1", "Other", "A", "Other"), true);
        assertEquals("Other", cm.getTableTranslater("demo", "DBO", "T1").translateFieldName("A"));

        // An unknown connection still yields a translater, not null; every lookup on it returns
        // null.
        BITableTranslater none = cm.getTableTranslater("other", "DBO", "T1");
        assertNull(none.translateTableName("DBO", "T1"));
        assertNull(none.translateFieldName("A"));

        // a clone's field translations are its own
        BITranslatedDBSchema schema = new BITranslatedDBSchema("DBO");
        schema.saveTableTranslater("T1", "First", translation("DBO", "T1", "First", "A", "Alpha").getJSONArray("translated_fields"), false);
        // The clone is then changed with true. If it shared its field translations with schema,
        // the original would also read Other.
        BITranslatedDBSchema copy = (BITranslatedDBSchema) schema.clone();
        copy.saveTableTranslater("T1", "Other", translation("DBO", "T1", "Other", "A", "Other").getJSONArray("translated_fields"), true);
        assertEquals("Other", copy.getTableTranslater("T1").translateFieldName("A"));
        assertEquals("Alpha", schema.getTableTranslater("T1").translateFieldName("A"));
    }

    /**
     * Shows that saving a package's table list replaces that list but keeps the table objects it
     * already had, that adding a table matches names in any letter case, and that renaming to a
     * taken name is refused while a renamed package keeps its place in the list.
     */
    @Test
    public void packagesAreEdited() throws Exception {
        BIBusiPackManager pm = BIBusiPackManager.getInstance();
        pm.savePackInforByName("Sales", new JSONArray("[{\"connection_name\":\"demo\",\"schema_name\":\"PUBLIC\",\"table_name\":\"ORDERS\"}]"));
        BIBusiTable orders = pm.getFinalVersionOfPackByName("Sales").getTable("demo", "PUBLIC", "ORDERS", null);
        // Changes the ORDERS object itself, so the later assertSame proves that this object
        // survived the save rather than being rebuilt.
        orders.synchronousFieldsUsability(new JSONArray("[{\"field_name\":\"AMOUNT\",\"is_usable\":false}]"), "demo");
        // Lower-case public and orders match the ORDERS already there, so it is not added twice.
        // CUSTOMER is new, which gives two tables.
        pm.addATable2PackByName("Sales", new BITableKey("demo", "public", "orders", null));
        pm.addATable2PackByName("Sales", new BITableKey("demo", "PUBLIC", "CUSTOMER", null));
        assertEquals(2, pm.getFinalVersionOfPackByName("Sales").getTableCount());

        // Saving the one-table list again drops CUSTOMER but leaves the same ORDERS object in
        // place.
        pm.savePackInforByName("Sales", new JSONArray("[{\"connection_name\":\"demo\",\"schema_name\":\"PUBLIC\",\"table_name\":\"ORDERS\"}]"));
        BIBusiPack sales = pm.getFinalVersionOfPackByName("Sales");
        assertEquals(1, sales.getTableCount());
        assertSame(orders, sales.getTable("demo", "PUBLIC", "ORDERS", null));
        assertEquals(4, orders.getFields().length);

        pm.savePackInforByName("HR", new JSONArray("[]"));
        // HR already exists, so this rename is refused and Sales keeps its name. The assertions
        // below would fail if it had gone through.
        pm.renameBusiPack("Sales", "HR");
        // A free name works: the package that was Sales now lists first as Orders, with its one
        // table, ahead of HR.
        pm.renameBusiPack("Sales", "Orders");
        assertNull(pm.getFinalVersionOfPackByName("Sales"));
        JSONArray packs = pm.asJsonWithPackageCount();
        assertEquals("Orders", packs.getJSONObject(0).getString("package_name"));
        assertEquals(1, packs.getJSONObject(0).getInt("table_count"));
        assertEquals("HR", packs.getJSONObject(1).getString("package_name"));
    }

    /**
     * Prints a manager's XML into memory. The flush pushes any output the writer still holds into
     * the buffer before the buffer is read.
     */
    private static String xml(XMLFileManager manager) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        manager.writeXML(writer);
        writer.flush();
        return out.toString();
    }

    /**
     * Fills the connection manager with a translation, a relation, an incremental table and a
     * field relation of each kind, and writes it to the env. After a new Env over the same folder,
     * the reloaded manager must print the same XML and answer the same lookups. The package
     * manager goes through the same round trip with a hand-edited file that adds a user right.
     */
    @Test
    public void theManagersAreWrittenAndReadBackEqual() throws Exception {
        BIConnectionManager cm = BIConnectionManager.getInstance();
        cm.saveTableTranslaterByJson(translation("PUBLIC", "ORDERS", "Orders", "AMOUNT", "Amount"), true);
        cm.addTableRelation(customerOfOrder());
        cm.addOrUpdateIncrementalTable(incremental());
        BIFieldRelation fr = cm.getFieldRelation();
        BIFieldGroupRelation group = new BIFieldGroupRelation("demo", "PUBLIC", "ORDERS", "AMOUNT", "SIZE");
        // A group named big holding the values 300 and 120.5.
        group.pushFieldGroup("big", Arrays.asList("300", "120.5"));
        fr.pushFieldGroupRelationsInATable("demo", "PUBLIC", "ORDERS", null, new BIFieldGroupRelation[]{group});
        BITwoFieldUnionRelation two = new BITwoFieldUnionRelation("demo", "PUBLIC", "ORG", "ID", "PID");
        two.pushFloorName("top");
        fr.pushFieldUnionRelation(two);
        BIOneFieldUnionRelation one = new BIOneFieldUnionRelation("demo", "PUBLIC", "AREA");
        one.setIdFieldName("CODE");
        one.pushFloorName("province", 2);
        fr.pushFieldUnionRelation(one);
        BIOneFieldIsometricUnionRelation isometric = new BIOneFieldIsometricUnionRelation("demo", "PUBLIC", "PLACE", 6);
        isometric.setIdFieldName("CODE");
        fr.pushFieldUnionRelation(isometric);
        // Writes the connection manager into the env folder, where the new Env below reads it
        // from.
        FRContext.getCurrentEnv().writeResource(cm);

        BIBusiPackManager pm = BIBusiPackManager.getInstance();
        pm.savePackInforByName("Sales", new JSONArray("[{\"connection_name\":\"demo\",\"schema_name\":\"PUBLIC\",\"table_name\":\"CUSTOMER\"}]"));
        // Update hour 4 and frequency 2, both checked after the reload.
        pm.setUpdateTime(4, 2);
        new File(env, pm.fileName()).delete();
        // The manager's own XML is written back with a user element spliced in before the closing
        // BIBusiPack tag. It gives user 7 a right whose range on CITY is Beijing.
        Files.write(new File(env, pm.fileName()).toPath(), xml(pm).replace("</BIBusiPack>",
                "<user id=\"7\"><right value='[{\"statistics_element\":{\"field_name\":\"CITY\"},\"range\":[\"Beijing\"]}]'/></user></BIBusiPack>").getBytes("UTF-8"));

        // Captured before the swap, so the comparison is with exactly what was written.
        String connections = xml(cm);
        // A new Env over the same folder, so that the manager fetched next is the one read from
        // the file.
        FRContext.setCurrentEnv(new Env(env.getPath()));
        assertEquals(connections, xml(BIConnectionManager.getInstance()));
        BIFieldGroupRelation read = BIConnectionManager.getInstance().getFieldRelation().getFieldGroupRelation("demo", "PUBLIC", "ORDERS", null)[0];
        assertEquals(1, read.getGroupSize());
        // createValueKeyMap maps each grouped value to its group's name, so 120.5 maps to big.
        assertEquals("big", read.createValueKeyMap().get("120.5"));
        // The hour 3 given in incremental() survives the reload.
        assertEquals(3, BIConnectionManager.getInstance().getIncrementalTable(new BITableKey("demo", "PUBLIC", "ORDERS", null)).getHour());

        pm = BIBusiPackManager.getInstance();
        assertEquals(4, pm.getUpdateHour());
        assertEquals(2, pm.getUpdateFrequency());
        assertEquals(3, pm.getFinalVersionOfPackByName("Sales").getTable("demo", "PUBLIC", "CUSTOMER", null).getFields().length);
        // Only user 7 has a right in the file, so only user 7 sees Sales, and user 8 sees no
        // package.
        assertEquals(Arrays.asList("Sales"), Arrays.asList(pm.loadAllAvailablePackages(7).toArray()));
        assertTrue(pm.loadAllAvailablePackages(8).isEmpty());
        // Each entry's value is a list of lists of filter objects. The first filter's range holds
        // the Beijing written into the file.
        assertEquals("Beijing", pm.getUserFilterValuesIterator(7, pm.loadAllAvailablePackages(7)).next().getValue().get(0).get(0).getJSONArray("range").getString(0));
        assertEquals(1, pm.getFinalVersionOfPackByName("Sales").createAllFilterJSONCollection().size());
        // Written and reloaded a second time, the package XML, user right included, must print the
        // same.
        String packs = xml(pm);
        FRContext.setCurrentEnv(new Env(env.getPath()));
        assertEquals(packs, xml(BIBusiPackManager.getInstance()));
    }

    /**
     * An incremental-update entry for ORDERS, parsed from JSON with hour 3 and frequency 1.
     */
    private static BIIncrementalUpdateTable incremental() throws Exception {
        BIIncrementalUpdateTable table = new BIIncrementalUpdateTable();
        table.parseJSON(new JSONObject("{\"connection_name\":\"demo\",\"schema_name\":\"PUBLIC\",\"table_name\":\"ORDERS\",\"hour\":3,\"frequency\":1}"));
        return table;
    }

    /**
     * The table is prefixed with its schema only when there is one: a null schema gives ORG, and
     * PUBLIC gives PUBLIC.ORG.
     */
    @Test
    public void addedColumnQueriesAndCountsAreRight() {
        assertEquals("select ID, PID from ORG", new BITwoFieldUnionRelation("demo", null, "ORG", "ID", "PID").createQueryPattern());
        BIOneFieldUnionRelation one = new BIOneFieldUnionRelation("demo", "PUBLIC", "ORG");
        one.setIdFieldName("CODE");
        assertEquals("select CODE from PUBLIC.ORG", one.createQueryPattern());

        // The counters are static and outlive each test. After the reset the translated-table
        // count is 0, and one increment gives a relation count of 1.
        BIDataUtils.resetTranslationCount();
        BIDataUtils.addTableRelationCount();
        assertEquals(0, BIDataUtils.getTableNameTranslatedCount());
        assertEquals(1, BIDataUtils.getTableRelationCount());
    }

    /**
     * Equality and hashing of BITableFieldDefine ignore the letter case of connection, schema and
     * table. The lower-case and upper-case spellings are therefore one HashSet entry.
     */
    @Test
    public void equalTableDefinesAreOneHashKey() {
        Set<BITableFieldDefine> tables = new HashSet<BITableFieldDefine>();
        tables.add(new BITableFieldDefine("demo", "public", "orders"));
        assertTrue(tables.contains(new BITableFieldDefine("DEMO", "PUBLIC", "ORDERS")));
        tables.add(new BITableFieldDefine("DEMO", "PUBLIC", "ORDERS"));
        assertEquals(1, tables.size());
    }
}
