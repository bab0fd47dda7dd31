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
    static final String OP = "fr_bi_design";
    static final BIService service = new BIService();
    @TempDir
    static File env;
    static Connection db;

    @BeforeAll
    static void buildCube() throws Exception {
        String url = "jdbc:h2:mem:dezi;DB_CLOSE_DELAY=-1";
        db = DriverManager.getConnection(url);
        Statement st = db.createStatement();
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
        write("datasource.xml", "<DatasourceManager><Connection name=\"h2\" driver=\"org.h2.Driver\" url=\"" + url + "\" user=\"\" password=\"\"/></DatasourceManager>");
        write("users.xml", "<Users superManager=\"admin\"><User id=\"-999\" username=\"admin\" realname=\"Admin\"/><User id=\"1\" username=\"alice\" realname=\"Alice\"/>"
                + "<User id=\"2\" username=\"bob\" realname=\"Bob\"/><User id=\"3\" username=\"carol\" realname=\"Carol\"/></Users>");
        FRContext.setCurrentEnv(new Env(env.getPath()));
        for (String table : new String[]{"REGION", "SHOP", "SALE"}) {
            BIBusiPackManager.getInstance().addATable2PackByName("pack", new BITableKey("h2", "PUBLIC", table, null));
        }
        BIBusiPackManager.getInstance().addATable2PackByName("pack2", new BITableKey("h2", "PUBLIC", "STAFF", null));
        BIConnectionManager.getInstance().addTableRelation(new BITableRelation("h2", "PUBLIC", "REGION", null, "CODE", "h2", "PUBLIC", "SHOP", null, "CODE"));
        BIConnectionManager.getInstance().addTableRelation(new BITableRelation("h2", "PUBLIC", "SHOP", null, "SID", "h2", "PUBLIC", "SALE", null, "SID"));
        FRContext.getCurrentEnv().writeResource(BIBusiPackManager.getInstance());
        FRContext.getCurrentEnv().writeResource(BIConnectionManager.getInstance());
        // The users' package rights: one right with no filter shows every row.
        File packs = new File(env, BIBusiPackManager.getInstance().fileName());
        String xml = new String(Files.readAllBytes(packs.toPath()), StandardCharsets.UTF_8);
        String right = "<right value=\"[]\"/>";
        xml = xml.replace("<BIBusiPack name=\"pack\">", "<BIBusiPack name=\"pack\"><user id=\"1\">" + right + "</user>")
                .replace("<BIBusiPack name=\"pack2\">", "<BIBusiPack name=\"pack2\"><user id=\"1\">" + right + "</user><user id=\"2\">" + right + "</user>");
        Files.write(packs.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        FRContext.setCurrentEnv(new Env(env.getPath()));
        CubeManager.getCubeManager().generateCubes();
    }

    @AfterAll
    static void close() throws Exception {
        CubeIndexLoader.getInstance().releaseAll();
        db.close();
    }

    static void write(String name, String text) throws Exception {
        Files.write(new File(env, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A new design session of the user, created as init_dezi_pane creates it behind the licence check.
     */
    static String session(Http user, String name) throws Exception {
        return r.A(user.req("fr_username", name), user.res(), new BIWeblet());
    }

    static String call(Http user, String name, String cmd, String sessionID, String... more) throws Exception {
        String[] params = new String[more.length + 8];
        System.arraycopy(new String[]{"op", OP, "cmd", cmd, "fr_username", name, "sessionID", String.valueOf(sessionID)}, 0, params, 0, 8);
        System.arraycopy(more, 0, params, 8, more.length);
        return user.call(service, params);
    }

    static String col(String table, String field) {
        return "{\"connection_name\":\"h2\",\"schema_name\":\"PUBLIC\",\"table_name\":\"" + table + "\",\"field_name\":\"" + field + "\"}";
    }

    static String pane(Http user, String sessionID, String... params) throws Exception {
        Method m = BIInitDeziPaneAction.class.getDeclaredMethod("dealWithPaneHtml", javax.servlet.http.HttpServletRequest.class,
                javax.servlet.http.HttpServletResponse.class, String.class, JSONObject.class);
        m.setAccessible(true);
        m.invoke(null, user.req(params), user.res(), sessionID, null);
        return user.body.toString();
    }

    @Test
    void initDeziPaneWritesTheLicencePage() throws Exception {
        Http alice = new Http();
        assertTrue(call(alice, "alice", "init_dezi_pane", null).contains("licence is not valid"));
    }

    @Test
    void paneBehindTheLicenceCheck() throws Exception {
        Http alice = new Http();
        String id = session(alice, "alice");
        String page = pane(alice, id, "edit", "true");
        assertTrue(page.contains("sessionID: \"" + id + "\"") && page.contains("edit: \"true\""), page);
        assertTrue(pane(alice, id, "__isdebug__", "").contains("debug: true"));
        JSONObject mobile = new JSONObject(pane(alice, id, "isMobile", "1"));
        assertEquals(id, mobile.getString("sessionID"));
        assertEquals("null", mobile.getString("popConfig"));
        Http carol = new Http();
        String carols = session(carol, "carol");
        assertTrue(pane(carol, carols).contains("您没有权限访问任何业务包"));
        assertFalse(r.A(carols));
    }

    @Test
    void sessionLifeCycle() throws Exception {
        Http alice = new Http();
        String id = session(alice, "alice");
        long before = r.B(id).getLastTime();
        Thread.sleep(5);
        assertEquals("", call(alice, "alice", "update_session", id));
        assertTrue(r.B(id).getLastTime() > before);
        assertEquals("false", call(alice, "alice", "check_next_page", id, "widgetName", "w"));
        ((BIDesignSessionIDInfo) r.B(id)).setWidgetHasNextPage("w", true);
        assertEquals("true", call(alice, "alice", "check_next_page", id, "widgetName", "w"));
        assertEquals("", call(alice, "alice", "bi_remove_bibook", id, "id", "w"));
        r.A((Object) id);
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
        for (String[] p : new String[][]{{"bi_report", "config", "{\"widget\":[" + widget + "]}", "reportIndex", "0"},
                {"bi_content", "reportIndex", "0"}, {"bi_widget_setting", "config", widget}}) {
            Exception e = assertThrows(Exception.class, () -> call(admin, "admin", p[0], id, java.util.Arrays.copyOfRange(p, 1, p.length)));
            // Without the licence the sheet shows its refusal dialog, which a headless JVM refuses.
            assertTrue(java.util.Arrays.toString(e.getStackTrace()).contains("PolyWorkSheet.<init>"), e.toString());
        }
    }
}
