/*
 * Runs the configuration actions with the admin request from Http.run against a fresh copy of the
 * shipped env folder in a temporary directory. Tests write through one action and read back
 * through another, then call restart, which builds a new Env on the same folder, to check that the
 * change was saved to files there. assertJson compares replies as JSON values rather than text,
 * and the fields and field helpers pull one table's field list and one field out of it. The cases
 * cover packages, field types, table synchronisation, translations, update schedules, connection
 * names and a refused non-admin user.
 */
package com.fr.bi.web.services.conf;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.web.services.Http;
import com.fr.bi.data.BITableFieldDefine;
import com.fr.bi.web.services.BIGetConnectionNamesAction;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import org.json.JSONTokener;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static com.fr.bi.web.services.Http.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The configuration page's commands, each run with a request and a response as the BI service
 * runs them, on a copy of the shipped env (its H2 demo connection and server data sets).
 */
public class ConfActionsTest {

    /**
     * Table keys as the actions expect them in JSON: connection, schema and table name.
     */
    private static final String ORDERS = "{\"connection_name\":\"demo\",\"schema_name\":\"PUBLIC\",\"table_name\":\"ORDERS\"}";
    private static final String CUSTOMER = "{\"connection_name\":\"demo\",\"schema_name\":\"PUBLIC\",\"table_name\":\"CUSTOMER\"}";

    @TempDir
    File env;

    @BeforeEach
    public void useEnv() throws Exception {
        // REPLACE_EXISTING lets the copy overwrite a file of the same name in the temporary
        // folder.
        for (String name : new String[]{"datasource.xml", "demo.sql", "users.xml"}) {
            Files.copy(new File("env", name).toPath(), new File(env, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        restart();
    }

    private void restart() {
        // Called again mid-test so that later reads go through a new Env on the same folder, which
        // shows what was persisted.
        FRContext.setCurrentEnv(new Env(env.getPath()));
    }

    static void assertJson(String expected, String actual) {
        Object e = new JSONTokener(expected).nextValue();
        Object a = new JSONTokener(actual).nextValue();
        // similar compares values and ignores key order. The actual text is used as the failure
        // message. An expected array is compared as an array, so an object reply to an array
        // expectation fails.
        assertTrue(e instanceof org.json.JSONObject ? ((org.json.JSONObject) e).similar(a) : ((org.json.JSONArray) e).similar(a), actual);
    }

    /**
     * isRefresh may be null; the fake request then returns null for it, just as if the parameter
     * were absent.
     */
    private JSONObject fields(String table, String packageName, String isRefresh) throws Exception {
        return new JSONObject(run(new BIGetFieldsInTableAction(), "package_name", packageName, "connection_name", "demo",
                "schema_name", "PUBLIC", "table_name", table, "isRefresh", isRefresh));
    }

    private static JSONObject field(JSONObject table, String name) throws Exception {
        JSONArray fields = table.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            if (name.equals(fields.getJSONObject(i).getString("field_name"))) {
                return fields.getJSONObject(i);
            }
        }
        // Returns null when the field is missing, so a chained getter on the result would throw
        // instead of failing an assertion.
        return null;
    }

    @Test
    public void packagesAndTheirTablesSurviveARestart() throws Exception {
        assertEquals("ok", run(new BIUpdateTablesInPackageAction(), "option", "addAll", "package_name", "Sales",
                "tables", "[" + ORDERS + "," + CUSTOMER + "]"));
        // ORDERS is already in Sales, so this second add must not raise Sales' table count above
        // 2.
        assertEquals("ok", run(new BIUpdateTablesInPackageAction(), "option", "addSingle", "package_name", "Sales",
                "connection_name", "demo", "schema_name", "PUBLIC", "table_name", "ORDERS"));
        // The same table may also belong to a second package.
        assertEquals("ok", run(new BIUpdateTablesInPackageAction(), "option", "addSingle", "package_name", "HR",
                "connection_name", "demo", "schema_name", "PUBLIC", "table_name", "CUSTOMER"));
        String packages = run(new BIGetAllBusinessPackagesAction());
        // The packages come back in the order they were created, Sales before HR.
        assertJson("[{\"package_name\":\"Sales\",\"table_count\":2},{\"package_name\":\"HR\",\"table_count\":1}]", packages);

        JSONObject brief = new JSONObject(run(new BIGetBriefTablesOfOnePackageAction(), "package_name", "Sales"));
        assertEquals(2, brief.getJSONArray("tables").length());
        assertEquals("ORDERS", brief.getJSONArray("tables").getJSONObject(0).getString("table_name"));
        // Relations are only included when is_card_show is requested, as the later card call
        // shows.
        assertFalse(brief.has("relations"));
        // An unknown package gives an empty object rather than an error.
        assertEquals("{}", run(new BIGetBriefTablesOfOnePackageAction(), "package_name", "none"));

        assertTrue(new File(env, "bibusipack.xml").exists());
        restart();
        assertJson(packages, run(new BIGetAllBusinessPackagesAction()));
        // After the restart the package is read back from bibusipack.xml, and its ORDERS fields
        // still resolve.
        assertEquals("AMOUNT", field(fields("ORDERS", "Sales", null), "AMOUNT").getString("field_name"));
    }

    @Test
    public void fieldsComeFromTheDatabaseWithOrWithoutAPackage() throws Exception {
        // The "none" package does not exist, so the fields are read from the database table
        // itself.
        JSONObject customer = fields("CUSTOMER", "none", null);
        assertEquals(3, customer.getJSONArray("fields").length());
        // field_type is a numeric code that the test checks as given for each column.
        assertEquals(1, field(customer, "NAME").getInt("field_type"));
        assertEquals(0, field(customer, "ID").getInt("field_type"));

        run(new BIUpdateTablesInPackageAction(), "option", "addAll", "package_name", "Sales", "tables", "[" + ORDERS + "]");
        // Sent with isRefresh set, after ORDERS has been added to Sales, so the reply names the
        // package.
        JSONObject orders = fields("ORDERS", "Sales", "true");
        assertEquals("Sales", orders.getString("package_name"));
        assertEquals(3, field(orders, "ORDER_DATE").getInt("field_type"));
        assertEquals(4, orders.getJSONArray("fields").length());
    }

    @Test
    public void tableInformationIsSynchronised() throws Exception {
        run(new BIUpdateTablesInPackageAction(), "option", "addAll", "package_name", "Sales", "tables", "[" + ORDERS + "," + CUSTOMER + "]");
        // Renames the table and AMOUNT, and marks ORDER_DATE unusable. It also links CUSTOMER_ID
        // to CUSTOMER.ID; the replace adds field_name ID to the CUSTOMER key.
        String table = "{\"connection_name\":\"demo\",\"schema_name\":\"PUBLIC\",\"table_name\":\"ORDERS\",\"table_name_text\":\"Orders\","
                + "\"fields\":[{\"field_name\":\"AMOUNT\",\"field_name_text\":\"Sum\"},{\"field_name\":\"ORDER_DATE\",\"is_usable\":false}],"
                + "\"modified_relation_array\":[{\"connection_name\":\"demo\",\"schema_name\":\"PUBLIC\",\"table_name\":\"ORDERS\",\"field_name\":\"CUSTOMER_ID\","
                + "\"primary_key\":" + CUSTOMER.replace("}", ",\"field_name\":\"ID\"}") + "}]}";
        // Defines a SIZE field grouped from AMOUNT, with one group "big" holding the detail "300".
        String group = "[{\"table_infor\":{\"connection_name\":\"demo\",\"schema_name\":\"PUBLIC\",\"table_name\":\"ORDERS\",\"field_name\":\"SIZE\","
                + "\"target_field_name\":\"AMOUNT\"},\"group\":[{\"group_name\":\"big\",\"group_details\":[\"300\"]}]}]";
        // Defines a TAX column whose expression is the block AMOUNT followed by *2.
        String formula = "[{\"table_infor\":{\"connection_name\":\"demo\",\"schema_name\":\"PUBLIC\",\"table_name\":\"ORDERS\",\"field_name\":\"TAX\","
                + "\"column_type\":0,\"column_size\":10,\"expression\":[{\"isBlock\":true,\"value\":\"AMOUNT\"},{\"isBlock\":false,\"value\":\"*2\"}]}}]";
        // A parent-child link on ORDERS from ID to CUSTOMER_ID, with two floor names.
        String union = "{\"connection_name\":\"demo\",\"schema_name\":\"PUBLIC\",\"table_name\":\"ORDERS\",\"id_field_name\":\"ID\","
                + "\"parentid_field_name\":\"CUSTOMER_ID\",\"floors\":[\"top\",\"next\"]}";
        run(new BISynchronousTableInforInPackage(), "table", table, "group_relation", group, "formula_relation", formula, "union_relation", union);

        restart();
        JSONObject orders = fields("ORDERS", "Sales", null);
        assertEquals("Orders", orders.getString("table_name_text"));
        assertEquals("Sum", field(orders, "AMOUNT").getString("field_name_text"));
        assertFalse(field(orders, "ORDER_DATE").getBoolean("is_usable"));
        // AMOUNT was sent without is_usable and still reads as usable.
        assertTrue(field(orders, "AMOUNT").getBoolean("is_usable"));
        assertEquals("ID", field(orders, "CUSTOMER_ID").getJSONObject("primary_key").getString("field_name"));
        assertEquals("big", orders.getJSONArray("group_relation").getJSONObject(0).getJSONArray("group").getJSONObject(0).getString("group_name"));
        JSONObject tax = orders.getJSONArray("formula_relation").getJSONObject(0).getJSONObject("table_infor");
        assertEquals("TAX", tax.getString("field_name"));
        assertEquals("*2", tax.getJSONArray("expression").getJSONObject(1).getString("value"));
        assertEquals(2, orders.getJSONObject("union_relation").getJSONArray("floors").length());

        JSONObject card = new JSONObject(run(new BIGetBriefTablesOfOnePackageAction(), "package_name", "Sales", "is_card_show", "true"));
        // With is_card_show the brief reply lists the CUSTOMER_ID relation, whose primary key is
        // on CUSTOMER.
        assertEquals("CUSTOMER", card.getJSONArray("relations").getJSONObject(0).getJSONObject("primaryKey").getString("table_name"));

        // a blank primary key leaves the foreign field without a relation
        run(new BISynchronousTableInforInPackage(), "table", table.replaceAll("\"primary_key\":\\{[^}]*\\}", "\"primary_key\":\"\""),
                "group_relation", "[]", "formula_relation", "[]", "union_relation", "{}");
        // The earlier call's primary_key object was replaced by an empty string through the regex.
        // The empty group and union values sent with it replace the stored ones rather than merge
        // with them.
        orders = fields("ORDERS", "Sales", null);
        assertFalse(field(orders, "CUSTOMER_ID").has("primary_key"));
        assertEquals(0, orders.getJSONArray("group_relation").length());
        assertEquals("{}", orders.getJSONObject("union_relation").toString());
    }

    @Test
    public void translationsAreFetchedFromTheDatabaseOrTheServerDataSets() throws Exception {
        // Without specified_source the action asks which source to use instead of translating.
        assertEquals("ask4SpecifiedSource", run(new BIFetchEmbConnectionTranslaterAction()));
        JSONObject db = new JSONObject(run(new BIFetchEmbConnectionTranslaterAction(), "specified_source", "DB", "tables", "[" + ORDERS + "]"));
        assertEquals(1, db.getInt("translated_table_name_count"));
        // Three of the ORDERS fields get a translated name from the database.
        assertEquals(3, db.getInt("translated_field_name_count"));
        // createJSON reads the stored translation for one field, along with its table's translated
        // name.
        JSONObject amount = new BITableFieldDefine("demo", "PUBLIC", "ORDERS", "AMOUNT").createJSON();
        assertEquals("金额", amount.getString("field_name_text"));
        assertEquals("je", amount.getString("py"));
        assertEquals("订单", amount.getString("table_name_text"));

        // CUSTOMER and ORDERS, and one field of each, are translated by the two data sets, counted by themselves.
        JSONObject td = new JSONObject(run(new BIFetchEmbConnectionTranslaterAction(), "specified_source", "TABLEDATA"));
        assertEquals(2, td.getInt("translated_table_name_count"));
        assertEquals(2, td.getInt("translated_field_name_count"));
        // The new Env shows that the data set translations were saved.
        restart();
        JSONObject name = new BITableFieldDefine("demo", "PUBLIC", "CUSTOMER", "NAME").createJSON();
        assertEquals("Customer name", name.getString("field_name_text"));
        assertEquals("Customers", name.getString("table_name_text"));
        // without overwrite the comments read first stay
        assertEquals("金额", new BITableFieldDefine("demo", "PUBLIC", "ORDERS", "AMOUNT").createJSON().getString("field_name_text"));
    }

    @Test
    public void schedulesAreSavedAndAnswered() throws Exception {
        // With no schedule stored, only type 0 comes back.
        assertEquals("{\"type\":0}", run(new BIGetIncrementalUpdateInfoAction(), "config", ORDERS));
        // Saving hour and frequency for ORDERS makes the next read report type 1 together with
        // those values.
        run(new BIAddOrUpdateIncrementalUpdateAction(), "config", ORDERS.replace("}", ",\"hour\":3,\"frequency\":2}"));
        assertJson("{\"type\":1,\"hour\":3,\"frequency\":2}", run(new BIGetIncrementalUpdateInfoAction(), "config", ORDERS));

        // The value parameter is stored as hour, and the reply echoes the saved setting.
        assertJson("{\"hour\":5,\"frequency\":7}", run(new BIGetAndModifyCubeUpdateTimeAction(), "value", "5", "frequency", "7"));
        restart();
        // With no parameters the same action only reads, and the setting has survived the restart.
        assertJson("{\"hour\":5,\"frequency\":7}", run(new BIGetAndModifyCubeUpdateTimeAction()));
        assertJson("{\"type\":1,\"hour\":3,\"frequency\":2}", run(new BIGetIncrementalUpdateInfoAction(), "config", ORDERS));
    }

    @Test
    public void connectionNamesAreListed() throws Exception {
        // The copied datasource.xml defines the demo connection alone.
        assertEquals("[\"demo\"]", run(new BIGetConnectionNamesAction()));
    }

    @Test
    public void aUserWhoMayNotConfigureIsRefused() throws Exception {
        Http http = new Http();
        // Called directly rather than through run, which would have added fr_username=admin.
        new BIUpdateTablesInPackageAction().actionCMD(http.req("fr_username", "alice", "option", "addSingle", "package_name", "Sales", "connection_name", "demo", "table_name", "ORDERS"), http.res(), null);
        assertEquals("no_privilege", http.body.toString());
        assertEquals("[]", run(new BIGetAllBusinessPackagesAction()));
        // The refusal wrote nothing, so no package file exists and the package list is empty.
        assertFalse(new File(env, "bibusipack.xml").exists());
    }
}
