/*
 * Drives the analysis-page commands end to end through BIService against an in-memory H2 database.
 * buildCube creates and fills four tables and writes the datasource and user files. It registers
 * the tables in two packages with a REGION-SHOP-SALE relation chain, grants package rights by
 * editing the written XML, and builds the cube once for all tests. Most tests open a design
 * session, then send commands through call, which puts op, cmd, user name and session ID ahead of
 * the command's own parameter pairs and returns the response text. The service, environment
 * directory, cube and database connection are static and shared by every test.
 */
package com.fr.bi.web.services.dezi;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.design.session.BIWeblet;
import com.fr.bi.web.services.BIService;
import com.fr.bi.web.services.Http;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.A.r;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The analysis page's commands through BIService, over a cube of REGION(CODE) -> SHOP(SID; CODE)
 * -> SALE(SID) in package "pack" and STAFF in "pack2". alice may use both packages, bob only
 * pack2, carol none; admin is the super manager.
 */
public class DeziServiceTest {
    /**
     * The op value sent with every command; call puts it in the first pair.
     */
    static final String OP = "fr_bi_design";
    static final BIService service = new BIService();
    /**
     * JUnit creates this directory once for the class; it is the environment root where
     * datasource.xml, users.xml and the package file are written and read back.
     */
    @TempDir
    static File env;
    /**
     * Kept open for the whole class, closed in close, and reused by openConnections to count
     * sessions.
     */
    static Connection db;

    @BeforeAll
    static void buildCube() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive when connections close, so
        // connections opened later by the same URL see the same tables.
        String url = "jdbc:h2:mem:dezi;DB_CLOSE_DELAY=-1";
        db = DriverManager.getConnection(url);
        Statement st = db.createStatement();
        // Data behind every value assertion: shops a and b lie in region N, c in S; sales are a 10
        // in January 2022, b 30 in July 2022 and c 40 in January 2023.
        for (String s : new String[]{
                "create table REGION(CODE varchar(4) primary key, RNAME varchar(10))",
                "create table SHOP(SID varchar(4) primary key, CODE varchar(4), KIND varchar(10))",
                "create table SALE(SID varchar(4), AMOUNT double, SOLD timestamp)",
                "create table STAFF(ID int primary key, NAME varchar(10))",
                "insert into REGION values('N','North'),('S','South')",
                "insert into SHOP values('a','N','mall'),('b','N','mall'),('c','S','street')",
                "insert into SALE values('a',10,'2022-01-03 00:00:00'),('b',30,'2022-07-15 00:00:00'),('c',40,'2023-01-10 00:00:00')",
                "insert into STAFF values(1,'Li')"}) {
            st.execute(s);
        }
        st.close();
        // The connection name h2 must match the connection name in every BITableKey, relation and
        // col() element below.
        write("datasource.xml", "<DatasourceManager><Connection name=\"h2\" driver=\"org.h2.Driver\" url=\"" + url + "\" user=\"\" password=\"\"/></DatasourceManager>");
        // The user ids are the ones the package rights below refer to: 1 is alice and 2 is bob;
        // admin, the super manager, and carol get no rights entry.
        write("users.xml", "<Users superManager=\"admin\"><User id=\"-999\" username=\"admin\" realname=\"Admin\"/><User id=\"1\" username=\"alice\" realname=\"Alice\"/>"
                + "<User id=\"2\" username=\"bob\" realname=\"Bob\"/><User id=\"3\" username=\"carol\" realname=\"Carol\"/></Users>");
        // The environment must point at the temp directory before the managers are used, since
        // their resources are written there.
        FRContext.setCurrentEnv(new Env(env.getPath()));
        for (String table : new String[]{"REGION", "SHOP", "SALE"}) {
            BIBusiPackManager.getInstance().addATable2PackByName("pack", new BITableKey("h2", "PUBLIC", table, null));
        }
        BIBusiPackManager.getInstance().addATable2PackByName("pack2", new BITableKey("h2", "PUBLIC", "STAFF", null));
        // These join REGION.CODE to SHOP.CODE and SHOP.SID to SALE.SID, the chain the path tests
        // expect; STAFF is joined to nothing.
        BIConnectionManager.getInstance().addTableRelation(new BITableRelation("h2", "PUBLIC", "REGION", null, "CODE", "h2", "PUBLIC", "SHOP", null, "CODE"));
        BIConnectionManager.getInstance().addTableRelation(new BITableRelation("h2", "PUBLIC", "SHOP", null, "SID", "h2", "PUBLIC", "SALE", null, "SID"));
        FRContext.getCurrentEnv().writeResource(BIBusiPackManager.getInstance());
        FRContext.getCurrentEnv().writeResource(BIConnectionManager.getInstance());
        // The users' package rights: one right with no filter shows every row.
        File packs = new File(env, BIBusiPackManager.getInstance().fileName());
        String xml = new String(Files.readAllBytes(packs.toPath()), StandardCharsets.UTF_8);
        String right = "<right value=\"[]\"/>";
        // The rights are inserted as text right after each package's opening tag, so the replace
        // calls only work if the written file contains exactly these tags; otherwise nothing
        // changes and the user gets no rights.
        xml = xml.replace("<BIBusiPack name=\"pack\">", "<BIBusiPack name=\"pack\"><user id=\"1\">" + right + "</user>")
                .replace("<BIBusiPack name=\"pack2\">", "<BIBusiPack name=\"pack2\"><user id=\"1\">" + right + "</user><user id=\"2\">" + right + "</user>");
        Files.write(packs.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // The rewritten package file is already on disk when this new environment is set and the
        // cube is built.
        FRContext.setCurrentEnv(new Env(env.getPath()));
        CubeManager.getCubeManager().generateCubes();
    }

    @AfterAll
    static void close() throws Exception {
        // Releases the cube indexes loaded during the tests before the database connection is
        // closed.
        CubeIndexLoader.getInstance().releaseAll();
        db.close();
    }

    /**
     * Writes the text as UTF-8 into the environment directory, replacing any file of that name.
     */
    static void write(String name, String text) throws Exception {
        Files.write(new File(env, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A new design session of the user, created as init_dezi_pane creates it behind the licence check.
     */
    static String session(Http user, String name) throws Exception {
        // The returned string is what the tests pass as the session ID to call and pane.
        return r.A(user.req("fr_username", name), user.res(), new BIWeblet());
    }

    /**
     * Returns the response text of one command; more holds the command's own parameters as name,
     * value pairs in order.
     */
    static String call(Http user, String name, String cmd, String sessionID, String... more) throws Exception {
        String[] params = new String[more.length + 8];
        // The first eight entries are four fixed pairs; String.valueOf turns a null session ID
        // into the text "null", so tests passing null send that text rather than leaving the
        // parameter out.
        System.arraycopy(new String[]{"op", OP, "cmd", cmd, "fr_username", name, "sessionID", String.valueOf(sessionID)}, 0, params, 0, 8);
        System.arraycopy(more, 0, params, 8, more.length);
        return user.call(service, params);
    }

    /**
     * Builds the JSON element naming one field of the h2 connection's PUBLIC schema. For example,
     * col("SALE","SID") names table SALE, field SID.
     */
    static String col(String table, String field) {
        return "{\"connection_name\":\"h2\",\"schema_name\":\"PUBLIC\",\"table_name\":\"" + table + "\",\"field_name\":\"" + field + "\"}";
    }

    public static String pane(Http user, String sessionID, String... params) throws Exception {
        // dealWithPaneHtml is private, so it is looked up by its exact parameter types and opened
        // with setAccessible; a change to its signature makes getDeclaredMethod throw
        // NoSuchMethodException.
        Method m = BIInitDeziPaneAction.class.getDeclaredMethod("dealWithPaneHtml", javax.servlet.http.HttpServletRequest.class,
                javax.servlet.http.HttpServletResponse.class, String.class, JSONObject.class);
        m.setAccessible(true);
        // Invoking with a null target works only while the method is static; the null JSONObject
        // is its last argument, and the result is whatever the call wrote into the Http body.
        m.invoke(null, user.req(params), user.res(), sessionID, null);
        return user.body.toString();
    }

    @Test
    void initDeziPaneWritesTheLicencePage() throws Exception {
        Http alice = new Http();
        // Without a session the command reaches the licence check, and the page it writes says the
        // licence is not valid.
        assertTrue(call(alice, "alice", "init_dezi_pane", null).contains("licence is not valid"));
    }

    @Test
    void paneBehindTheLicenceCheck() throws Exception {
        Http alice = new Http();
        String id = session(alice, "alice");
        // The params pairs become request parameters; the page echoes the session ID and the edit
        // flag into its script.
        String page = pane(alice, id, "edit", "true");
        assertTrue(page.contains("sessionID: \"" + id + "\"") && page.contains("edit: \"true\""), page);
        assertTrue(pane(alice, id, "__isdebug__", "").contains("debug: true"));
        // With isMobile=1 the pane answers in JSON, and the null JSONObject passed by pane shows
        // up as popConfig "null".
        JSONObject mobile = new JSONObject(pane(alice, id, "isMobile", "1"));
        assertEquals(id, mobile.getString("sessionID"));
        assertEquals("null", mobile.getString("popConfig"));
        Http carol = new Http();
        String carols = session(carol, "carol");
        // carol holds rights in no package, so her page says she may access no business package.
        assertTrue(pane(carol, carols).contains("您没有权限访问任何业务包"));
        assertFalse(r.A(carols));
    }

    @Test
    void sessionLifeCycle() throws Exception {
        Http alice = new Http();
        String id = session(alice, "alice");
        long before = r.B(id).getLastTime();
        // The sleep lets the millisecond clock move, so the strictly-greater check after
        // update_session can hold.
        Thread.sleep(5);
        assertEquals("", call(alice, "alice", "update_session", id));
        assertTrue(r.B(id).getLastTime() > before);
        // check_next_page answers false until the widget named by widgetName is marked in the
        // session as having a next page.
        assertEquals("false", call(alice, "alice", "check_next_page", id, "widgetName", "w"));
        ((BIDesignSessionIDInfo) r.B(id)).setWidgetHasNextPage("w", true);
        assertEquals("true", call(alice, "alice", "check_next_page", id, "widgetName", "w"));
        assertEquals("", call(alice, "alice", "bi_remove_bibook", id, "id", "w"));
        r.A((Object) id);
        // After the call above, every command in this list answers with the same time-out text
        // naming the ID.
        for (String cmd : new String[]{"check_next_page", "bi_remove_bibook", "bi_report", "bi_content", "bi_widget_setting", "module_addbireport"}) {
            assertEquals("Reportlet SessionID: \"" + id + "\" time out.", call(alice, "alice", cmd, id));
        }
    }

    @Test
    void widgetsReachTheLicenceRefusalOfTheAnalysisSheet() throws Exception {
        Http admin = new Http();
        String id = session(admin, "admin");
        String widget = "{\"name\":\"t\",\"view\":{\"type\":0},\"dimensions\":[{\"name\":\"region\",\"type\":1,\"statistics_element\":" + col("REGION", "RNAME") + "}],"
                + "\"targets\":[{\"name\":\"sum\",\"type\":0,\"summary\":\"sum\",\"statistics_element\":" + col("SALE", "AMOUNT") + "}]}";
        // Each row is a command name followed by its parameter pairs; copyOfRange passes
        // everything after the name on to call.
        for (String[] p : new String[][]{{"bi_report", "config", "{\"widget\":[" + widget + "]}", "reportIndex", "0"},
                {"bi_content", "reportIndex", "0"}, {"bi_widget_setting", "config", widget}}) {
            // All three commands must fail with an exception.
            Exception e = assertThrows(Exception.class, () -> call(admin, "admin", p[0], id, java.util.Arrays.copyOfRange(p, 1, p.length)));
            // Without the licence the sheet shows its refusal dialog, which a headless JVM refuses.
            assertTrue(java.util.Arrays.toString(e.getStackTrace()).contains("PolyWorkSheet.<init>"), e.toString());
        }
    }

    /**
     * A one-element config array of SALE.SID, the field whose values sids reads.
     */
    static final String SID = "[" + col("SALE", "SID") + "]";
    /**
     * A table widget with the region name as its dimension and the sum of SALE.AMOUNT as its
     * target; tests rename it by replacing its "t" name.
     */
    static final String WIDGET = "{\"name\":\"t\",\"view\":{\"type\":0},\"dimensions\":[{\"name\":\"region\",\"type\":1,\"statistics_element\":"
            + col("REGION", "RNAME") + "}],\"targets\":[{\"name\":\"sum\",\"type\":0,\"summary\":\"sum\",\"statistics_element\":" + col("SALE", "AMOUNT") + "}]}";

    /**
     * The texts of the SALE.SID values a control named "x" may show under the session's other controls.
     */
    static String sids(Http user, String id) throws Exception {
        // Sent as admin, so package rights remove nothing. Type 0 with an empty keyword asks for
        // all text values, and no control is named x, so every control set in the session applies.
        JSONArray values = new JSONArray(call(user, "admin", "get_dimension_field_value", id, "config", SID, "type", "0", "keyword", "", "name", "x"));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length(); i++) {
            // Texts are joined in response order, so with no filter the three shops give "abc".
            sb.append(values.getJSONObject(i).getString("text"));
        }
        return sb.toString();
    }

    @Test
    void packagesTablesAndFieldsOfTheUsersPackages() throws Exception {
        Http alice = new Http();
        String id = session(alice, "alice");
        // alice has rights in pack and pack2, hence two packages; an unknown session ID gives an
        // empty list.
        assertEquals(2, new JSONArray(call(alice, "alice", "get_accessable_packages", id)).length());
        assertEquals("[]", call(alice, "alice", "get_accessable_packages", "none"));
        assertEquals(3, new JSONObject(call(alice, "alice", "get_accessable_tables_of_one_package", id, "package_name", "pack")).getJSONArray("tables").length());
        // Index 1 expects RNAME to be REGION's second field, after CODE as the table was created.
        assertEquals("RNAME", new JSONObject(call(alice, "alice", "get_accessable_fields_of_one_table", id, "package_name", "pack", "connection_name", "h2",
                "schema_name", "PUBLIC", "table_name", "REGION")).getJSONArray("fields").getJSONObject(1).getString("field_name"));
        assertTrue(new JSONObject(call(alice, "alice", "get_accessable_fields_4_dimension_picker", id, "connection_name_of_dimension_field", "h2",
                "schema_name_of_dimension_field", "PUBLIC", "table_name_of_dimension_field", "SHOP")).getJSONObject("fields").has("KIND"));
        // A keyword search on KIND finds it as a field of pack, the package that holds SHOP.
        assertEquals("pack", new JSONObject(call(alice, "alice", "get_accessable_search_result", id, "keyword", "KIND"))
                .getJSONArray("fields").getJSONObject(0).getString("package_name"));
        Http bob = new Http();
        String bobs = session(bob, "bob");
        // bob has no right in pack, so its tables come back as an empty object and a value lookup
        // on SALE.SID answers no_privilege.
        assertEquals("{}", call(bob, "bob", "get_accessable_tables_of_one_package", bobs, "package_name", "pack"));
        assertEquals("no_privilege", call(bob, "bob", "get_dimension_field_value", bobs, "config", SID, "type", "1"));
    }

    @Test
    void valuesOfAFieldFromTheDatabaseAndTheCube() throws Exception {
        // a restart on the built cube: the new cube manager knows the tables' packages before any build
        FRContext.setCurrentEnv(new Env(env.getPath()));
        Http admin = new Http();
        String id = session(admin, "admin");
        // Counted before the calls, so the final check shows that reading values from the database
        // or the cube leaves no extra connection open.
        int connections = openConnections();
        // fromDBSource=true reads the H2 table; without it the values come from the cube, and both
        // give the same two names.
        assertEquals("[\"North\",\"South\"]", call(admin, "admin", "get_accessable_values_of_a_field", id, "field_ob", col("REGION", "RNAME"), "fromDBSource", "true"));
        assertEquals("[\"North\",\"South\"]", call(admin, "admin", "get_accessable_values_of_a_field", id, "field_ob", col("REGION", "RNAME")));
        // all_statistics_elements takes a whole widget; its dimension is REGION.RNAME, so the same
        // two names come back.
        assertEquals("[\"North\",\"South\"]", call(admin, "admin", "get_accessable_values_of_dimension", id, "all_statistics_elements", WIDGET));
        // bob may use pack2 only; the database is left with no connection more
        Http bob = new Http();
        // With a null session the ID is sent as the text "null". bob still gets STAFF values
        // through his pack2 right, while REGION, which is only in pack, gives empty lists from
        // both the database and the cube.
        assertEquals("[\"Li\"]", call(bob, "bob", "get_accessable_values_of_a_field", null, "field_ob", col("STAFF", "NAME"), "fromDBSource", "true"));
        assertEquals("[]", call(bob, "bob", "get_accessable_values_of_a_field", null, "field_ob", col("REGION", "RNAME"), "fromDBSource", "true"));
        assertEquals("[]", call(bob, "bob", "get_accessable_values_of_a_field", null, "field_ob", col("REGION", "RNAME")));
        assertEquals(connections, openConnections());
    }

    static int openConnections() throws Exception {
        // H2 lists one row per open session in information_schema.sessions, so the count includes
        // db's own connection.
        java.sql.ResultSet rs = db.createStatement().executeQuery("select count(*) from information_schema.sessions");
        rs.next();
        return rs.getInt(1);
    }

    @Test
    void dimensionFieldValuesByYearQuarterMonthAndText() throws Exception {
        Http admin = new Http();
        String id = session(admin, "admin");
        String sold = "[" + col("SALE", "SOLD") + "]";
        // Type 1 groups by year; with rank 1 the years come newest first, so 2023 is first and
        // 2022 second, with the text carrying a year suffix and the value the bare number.
        JSONArray years = new JSONArray(call(admin, "admin", "get_dimension_field_value", id, "config", sold, "type", "1", "rank", "1"));
        assertEquals("2023年", years.getJSONObject(0).getString("text"));
        assertEquals("2022", years.getJSONObject(1).getString("value"));
        // Type 2 gives four quarters and type 3 gives twelve months, though the data falls only in
        // January and July. Month values are zero-based, so December, the twelfth entry, has value
        // 11.
        JSONArray quarters = new JSONArray(call(admin, "admin", "get_dimension_field_value", id, "config", sold, "type", "2"));
        assertEquals(4, quarters.length());
        assertEquals("第1季度", quarters.getJSONObject(0).getString("text"));
        JSONArray months = new JSONArray(call(admin, "admin", "get_dimension_field_value", id, "config", sold, "type", "3"));
        assertEquals("12月份", months.getJSONObject(11).getString("text"));
        assertEquals("11", months.getJSONObject(11).getString("value"));
        // Type 0 with a keyword keeps only the texts containing it: Nor matches North but not
        // South.
        String north = call(admin, "admin", "get_dimension_field_value", id, "config", "[" + col("REGION", "RNAME") + "]", "type", "0", "keyword", "Nor");
        assertTrue(north.contains("\"North\"") && !north.contains("South"), north);
    }

    @Test
    void controlsFilterTheValuesOfTheOtherControls() throws Exception {
        Http admin = new Http();
        String id = session(admin, "admin");
        // Each row holds a control type, its field, its value and the SALE.SID texts expected with
        // only that control set. North gives a,b; year 2022 gives a,b; quarter 1 gives the January
        // sales a,c; month 6, July in zero-based months, gives b; the time range gives b,c;
        // amounts from 20 up keep b 30 and c 40.
        String[][] controls = {{"0", col("REGION", "RNAME"), "[\"North\"]", "ab"}, {"1", col("SALE", "SOLD"), "[2022]", "ab"},
                {"2", col("SALE", "SOLD"), "[1]", "ac"}, {"3", col("SALE", "SOLD"), "[6]", "b"},
                {"4", col("SALE", "SOLD"), "{\"start\":1656633600000,\"end\":1704067200000}", "bc"},
                {"5", col("SALE", "AMOUNT"), "{\"start\":20,\"isClosedOnSmallSide\":true}", "bc"}};
        for (String[] c : controls) {
            // Every row sets the same control name d, so each value replaces the one before and
            // each expectation reflects one filter at a time.
            call(admin, "admin", "set_control_value", id, "name", "d", "config", "[" + c[1] + "]", "value", "{\"type\":" + c[0] + ",\"value\":" + c[2] + "}");
            assertEquals(c[3], sids(admin, id), "type " + c[0]);
        }
        // With isRename=1 and oldName d the control lives on under the name e, so the amount
        // filter still applies.
        call(admin, "admin", "remove_control", id, "name", "e", "isRename", "1", "oldName", "d");
        assertEquals("bc", sids(admin, id));
        // A control's own filter does not limit its own values.
        assertEquals(3, new JSONArray(call(admin, "admin", "get_dimension_field_value", id, "config", SID, "type", "0", "keyword", "", "name", "e")).length());
        // Without isRename the named control is removed and all three shops return.
        call(admin, "admin", "remove_control", id, "name", "e");
        assertEquals("abc", sids(admin, id));
        // A general control holds and-joined conditions; limiting region to South leaves only shop
        // c.
        call(admin, "admin", "set_general_control_value", id, "name", "g", "value",
                "{\"andor\":\"and\",\"condition\":[{\"statistics_element\":" + col("REGION", "RNAME") + ",\"range\":[\"South\"]}]}");
        assertEquals("c", sids(admin, id));
        call(admin, "admin", "remove_general_control", id, "name", "g", "id", "[\"\"]");
        assertEquals("abc", sids(admin, id));
        call(admin, "admin", "set_control_value", id, "name", "d", "config", "[" + col("REGION", "RNAME") + "]", "value", "{\"type\":0,\"value\":[\"South\"]}");
        assertEquals("c", sids(admin, id));
        // clear_control_all also drops the control set just above, so nothing filters the values
        // any more.
        call(admin, "admin", "clear_control_all", id);
        assertEquals("abc", sids(admin, id));
    }

    @Test
    void bindWidgetValuesAndWidgetRemoval() throws Exception {
        Http admin = new Http();
        String id = session(admin, "admin");
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) r.B(id);
        // An array widget_value is kept with a map from dimension name to value, while a single
        // object widget_value is kept as a FilterTargetForDrill instead.
        call(admin, "admin", "set_bind_widget_value", id, "config", "{\"widget_name\":\"w\",\"widget_value\":[{\"region\":\"North\"}]}");
        assertEquals("North", info.getBindWidgetValue("w").getDimensionMap().get("region"));
        call(admin, "admin", "set_bind_widget_value", id, "config", "{\"widget_name\":\"w2\",\"widget_value\":{\"region\":\"North\"}}");
        assertEquals("FilterTargetForDrill", info.getBindWidgetValue("w2").getClass().getSimpleName());
        // The report is loaded straight into the session with one widget named w, so widget_remove
        // has both a report widget and a bound value to drop.
        info.parseJSON(new JSONObject("{\"widget\":[" + WIDGET.replace("\"t\"", "\"w\"") + "]}"));
        assertEquals("", call(admin, "admin", "widget_remove", id, "widgetName", "w"));
        assertNull(info.getBindWidgetValue("w"));
        assertEquals(0, info.getBIReport().getWidgetsCount());
    }

    @Test
    void relationPathsOverTheChainOfRelations() throws Exception {
        Http admin = new Http();
        String id = session(admin, "admin");
        // One target on SALE and one on STAFF, which no relation joins to REGION.
        String amount = "{\"name\":\"t1\",\"statistics_element\":" + col("SALE", "AMOUNT") + "}";
        String staff = "{\"name\":\"t2\",\"statistics_element\":" + col("STAFF", "NAME") + "}";
        // The tables come in chain order from the target's own table: SALE, then SHOP, then
        // REGION.
        JSONArray tables = new JSONObject(call(admin, "admin", "get_data_structure_when_adding_dimension", id, "targets", "[" + amount + "]")).getJSONArray("targets");
        assertEquals("SALE SHOP REGION", tables.getJSONObject(0).getString("table_name") + " " + tables.getJSONObject(1).getString("table_name")
                + " " + tables.getJSONObject(2).getString("table_name"));
        JSONArray paths = new JSONArray(call(admin, "admin", "get_full_path_by_a_target_and_a_dimension", id, "target", "{\"table_infor\":" + col("SALE", "AMOUNT") + "}",
                "dimension", col("REGION", "RNAME")));
        // Exactly one path leads from SALE.AMOUNT to REGION.RNAME, and its second step has SALE as
        // the foreign-key table.
        assertEquals(1, paths.length());
        assertEquals("SALE", paths.getJSONArray(0).getJSONObject(1).getJSONObject("foreignKey").getString("table_name"));
        JSONObject map = new JSONObject(call(admin, "admin", "get_full_path_by_targets", id, "firstTargetDimensionMap",
                "[{\"nameOfDimension\":\"region\",\"statistics_element\":" + col("REGION", "RNAME") + "}]", "newTargets", "[" + amount + "," + staff + "]",
                "dimension", "{\"name\":\"region\",\"type\":1}"));
        // Of the two new targets only the SALE one reaches the region dimension, so the map has
        // one entry, whose relation list holds the two joins SALE-SHOP and SHOP-REGION.
        assertEquals(1, map.getJSONArray("map").length());
        assertEquals(2, map.getJSONArray("map").getJSONObject(0).getJSONArray("target_relation").length());
        // a target on the dimension's own table needs no path and gets no entry
        String code = "{\"name\":\"t3\",\"statistics_element\":" + col("REGION", "CODE") + "}";
        // The dimension element is col with a name and field_type inserted after its opening
        // brace; of the SALE, STAFF and REGION.CODE targets only SALE gets an entry.
        map = new JSONObject(call(admin, "admin", "get_full_path_by_targets_and_dimensions", id, "targets", "[" + amount + "," + staff + "," + code + "]",
                "newDimension", col("REGION", "RNAME").replace("{", "{\"name\":\"region\",\"field_type\":1,")));
        assertEquals(1, map.getJSONArray("map").length());
        // t2, the STAFF target that has no path, is named as unavailable; with isReturnRelation
        // the answer instead carries the dimension with its two relations.
        assertEquals("[\"t2\"]", call(admin, "admin", "get_unavailable_dimension_maps_by_targets_and_dimension", id, "targets", "[" + amount + "," + staff + "]",
                "dimension", col("REGION", "RNAME")));
        JSONArray withRelations = new JSONArray(call(admin, "admin", "get_unavailable_dimension_maps_by_targets_and_dimension", id, "targets", "[" + amount + "]",
                "dimension", col("REGION", "RNAME"), "isReturnRelation", "1"));
        assertEquals(2, withRelations.getJSONObject(0).getJSONObject("dimension").getJSONArray("target_relation").length());
        assertEquals("", call(admin, "admin", "load_field_index", id, "field", col("REGION", "RNAME")));
    }

    @Test
    void savedReportsListedSharedAndSearchedByAccess() throws Exception {
        Http alice = new Http();
        String id = session(alice, "alice");
        String staff = "{\"name\":\"n\",\"type\":0,\"summary\":\"count\",\"statistics_element\":" + col("STAFF", "NAME") + "}";
        // Two widgets: t uses pack tables, and s is a copy whose targets start with a STAFF count
        // from pack2.
        String config = "{\"widget\":[" + WIDGET + "," + WIDGET.replace("\"t\"", "\"s\"").replace("\"targets\":[", "\"targets\":[" + staff + ",") + "]}";
        // An id of "null" asks for a new report; the response carries the new id used below.
        JSONObject saved = new JSONObject(call(alice, "alice", "module_addbireport", id, "reportName", "both", "id", "null", "reportConfig", config));
        String list = call(alice, "alice", "get_my_report_list", id);
        assertTrue(list.contains("both"), list);
        assertEquals("[]", call(alice, "alice", "get_share_2_me_report_list", id));
        JSONArray users = new JSONArray(call(alice, "alice", "search_users_by_keyword", id, "keyword", "", "templateId", saved.getString("id")));
        StringBuilder access = new StringBuilder();
        for (int i = 0; i < users.length(); i++) {
            access.append(users.getJSONObject(i).getString("username")).append('=').append(users.getJSONObject(i).getString("user_access")).append(' ');
        }
        // Access follows the rights: alice holds both packages the report uses (完全), bob only
        // pack2 (部分), and admin and carol have no rights entry (无).
        assertEquals("admin=无 alice=完全 bob=部分 carol=无 ", access.toString());
        // The keyword ob matches only bob.
        assertEquals(1, new JSONArray(call(alice, "alice", "search_users_by_keyword", id, "keyword", "ob", "templateId", saved.getString("id"))).length());
        assertEquals("true", call(alice, "alice", "module_deletebireport", id, "id", saved.getString("id")));
        assertEquals("[]", call(alice, "alice", "get_my_report_list", id));
    }

    @Test
    void missingParametersChangeNothingOrFail() throws Exception {
        Http admin = new Http();
        String id = session(admin, "admin");
        // South is set first, so the sids check afterwards shows that the incomplete calls removed
        // or changed nothing.
        call(admin, "admin", "set_control_value", id, "name", "d", "config", "[" + col("REGION", "RNAME") + "]", "value", "{\"type\":0,\"value\":[\"South\"]}");
        // remove_control without a name, and a rename without oldName, both answer empty text and
        // keep control d.
        assertEquals("", call(admin, "admin", "remove_control", id));
        assertEquals("", call(admin, "admin", "remove_control", id, "name", "e", "isRename", "1"));
        assertEquals("", call(admin, "admin", "set_bind_widget_value", id));
        assertEquals("c", sids(admin, id));
        // Without id, and without type, these commands fail with NumberFormatException.
        assertThrows(NumberFormatException.class, () -> call(admin, "admin", "module_deletebireport", id));
        assertThrows(NumberFormatException.class, () -> call(admin, "admin", "get_dimension_field_value", id, "config", SID));
    }
}
