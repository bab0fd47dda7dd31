/*
 * Drives BIService.process with the fr_bi_design op and a cmd parameter through fake requests
 * built by Http. Each test user has its own Http, so its session attributes last across that
 * user's calls. setUp writes users.xml into a new temporary folder and makes that folder the
 * current Env before each test. Most tests build on two helpers: saveAs stores a report through
 * module_addbireport, and myReports reads back the list embedded in the my_bi_saved page.
 */
package com.fr.bi.web.services;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.design.session.BIWeblet;
import com.fr.bi.web.services.dezi.DeziServiceTest;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.A.r;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The fr_bi_design service as the server calls it: the sign-in vote and the saved reports.
 */
public class BIServiceTest {
    static final String OP = "fr_bi_design";
    /**
     * One service object serves every user in a test; users differ only by their Http and the
     * fr_username they send.
     */
    final BIService service = new BIService();
    /**
     * Kept per user for the whole test, so myReports can tell admin from alice by identity.
     */
    final Http admin = new Http();
    final Http alice = new Http();
    @TempDir
    Path env;

    /**
     * An env folder with three users: admin (the super manager, id -999), alice (1) and bob (2).
     */
    @BeforeEach
    void setUp() throws Exception {
        // The ids matter later: alice's files are stored under bireports/1, and shareTo="1" in the
        // nodes file means alice.
        Files.write(env.resolve("users.xml"), ("<Users superManager=\"admin\"><User id=\"-999\" username=\"admin\" realname=\"Admin\"/>"
                + "<User id=\"1\" username=\"alice\" realname=\"Alice Wang\"/><User id=\"2\" username=\"bob\" realname=\"Bob Li\"/></Users>")
                .getBytes(StandardCharsets.UTF_8));
        FRContext.setCurrentEnv(new Env(env.toString()));
    }

    @Test
    void voteRefusesUnknownUsersAndRunsNoAction() throws Exception {
        long id = saveAs("alice", "sales");
        Http anonymous = new Http();
        anonymous.call(service, "op", OP, "cmd", "module_deletebireport", "id", String.valueOf(id));
        assertEquals(403, anonymous.status);
        // mallory has no entry in users.xml, so naming her is refused just like sending no user at
        // all.
        anonymous.call(service, "op", OP, "cmd", "module_deletebireport", "id", String.valueOf(id), "fr_username", "mallory");
        assertEquals(403, anonymous.status);
        // The saved list carries one extra entry after the reports (the one holding isAdmin), so
        // one report gives length 2 and 2 - 1 = 1: the refused delete removed nothing.
        assertEquals(1, myReports(alice).length() - 1);
        // Signed in once, the HTTP session keeps the user.
        alice.call(service, "op", OP, "cmd", "my_bi_saved", "fr_username", "alice");
        assertEquals(200, alice.status);
        assertEquals(1, myReports(alice).length() - 1);
    }

    @Test
    void savedReportIsListedAndDeletedOnlyByItsOwner() throws Exception {
        long id = saveAs("alice", "sales");
        // bob's report must not appear in alice's list, which is why the length stays 2: one
        // report plus the isAdmin entry.
        saveAs("bob", "bob's");
        JSONArray list = myReports(alice);
        assertEquals(2, list.length());
        assertEquals("sales", list.getJSONObject(0).getString("text"));
        assertFalse(list.getJSONObject(0).getBoolean("isShare"));
        assertEquals("false", list.getJSONObject(1).getString("isAdmin"));
        // admin saved nothing in this test, so entry 0 of admin's list is already the isAdmin
        // entry.
        assertEquals("true", myReports(admin).getJSONObject(0).getString("isAdmin"));

        Http bob = new Http();
        // bob uses a fresh Http, and the delete by a non-owner answers "false" rather than an
        // error status.
        assertEquals("false", bob.call(service, "op", OP, "cmd", "module_deletebireport", "id", String.valueOf(id), "fr_username", "bob"));
        assertEquals("true", alice.call(service, "op", OP, "cmd", "module_deletebireport", "id", String.valueOf(id), "fr_username", "alice"));
        assertEquals(1, myReports(alice).length());
        // The path uses 1, alice's user id, as the folder, and the report id as the file name.
        assertFalse(new File(env.toFile(), "bireports/1/" + id + ".fbi").exists());
    }

    @Test
    void reportsSharedToTheUserAreListed() throws Exception {
        // Node 7 is shared to user 1 (alice); node 8 has an empty shareTo and belongs only to bob.
        Files.write(env.resolve("bi_report_nodes.xml"), ("<BIReportNodes><Node id=\"7\" userId=\"2\" name=\"shared\" path=\"bireports/2/7.fbi\" modified=\"1\" shareTo=\"1\"/>"
                + "<Node id=\"8\" userId=\"2\" name=\"private\" path=\"bireports/2/8.fbi\" modified=\"2\" shareTo=\"\"/></BIReportNodes>").getBytes(StandardCharsets.UTF_8));
        // The Env is set again after the nodes file is written, as setUp did before the file
        // existed.
        FRContext.setCurrentEnv(new Env(env.toString()));
        String page = alice.call(service, "op", OP, "cmd", "my_bi_shared", "fr_username", "alice");
        // The page embeds the list as an escaped string, so each quote appears as \" in the reply.
        assertTrue(page.contains("\\\"text\\\":\\\"shared\\\""), page);
        assertFalse(page.contains("private"), page);
        // No fr_username here: the call relies on the user stored in alice's session by the
        // previous call.
        String list = alice.call(service, "op", OP, "cmd", "get_share_2_me_report_list");
        assertTrue(list.contains("shared") && !list.contains("private"), list);
    }

    @Test
    void expressionIsCheckedWithBlocksAsNumbers() throws Exception {
        // With each block read as a number, sales*2+cost is a well-formed sum. The second
        // expression, sales*+(, has a dangling operator and an open bracket, so it is invalid.
        assertEquals("valid", alice.call(service, "op", OP, "cmd", "check_validation_of_expression", "fr_username", "alice",
                "expression", "[{\"isBlock\":true,\"value\":\"sales\"},{\"isBlock\":false,\"value\":\"*2+\"},{\"isBlock\":true,\"value\":\"cost\"}]"));
        assertEquals("invalid", alice.call(service, "op", OP, "cmd", "check_validation_of_expression", "fr_username", "alice",
                "expression", "[{\"isBlock\":true,\"value\":\"sales\"},{\"isBlock\":false,\"value\":\"*+(\"}]"));
    }

    @Test
    void templatesMadeByAdminGoOnlyToTheSuperManager() throws Exception {
        saveAs("admin", "company");
        saveAs("alice", "mine");
        // Both users saved a report, but only admin's "company" is listed; alice's "mine" is left
        // out.
        JSONArray all = new JSONArray(admin.call(service, "op", OP, "cmd", "get_all_template_made_by_admin", "fr_username", "admin"));
        assertEquals(1, all.length());
        assertEquals("company", all.getJSONObject(0).getString("text"));
        assertEquals("no_privilege", alice.call(service, "op", OP, "cmd", "get_all_template_made_by_admin", "fr_username", "alice"));
    }

    @Test
    void paneTellsOfNoPackagesAndOfACubeNotReady() throws Exception {
        // The returned value is passed as the id of the pane. At this point the env has no
        // datasource, so no package can exist.
        String id = r.A(admin.req("fr_username", "admin"), admin.res(), new BIWeblet());
        assertTrue(DeziServiceTest.pane(admin, id).contains("未发现业务包"));
        assertFalse(r.A(id));
        for (String name : new String[]{"datasource.xml", "demo.sql"}) {
            // Copied from the env folder in the working directory, which gives the demo connection
            // a database.
            Files.copy(new File("env", name).toPath(), env.resolve(name));
        }
        // A package "p" holding ORDERS now exists, but its cube has not been built, which the
        // second pane reports.
        BIBusiPackManager.getInstance().addATable2PackByName("p", new BITableKey("demo", "PUBLIC", "ORDERS", null));
        id = r.A(admin.req("fr_username", "admin"), admin.res(), new BIWeblet());
        String page = DeziServiceTest.pane(admin, id);
        assertTrue(page.contains("系统正在准备数据") && page.contains("\"true\" === \"true\""), page);
        assertFalse(r.A(id));
    }

    JSONArray myReports(Http user) throws Exception {
        // The name is chosen by object identity, so any Http other than admin's is treated as
        // alice.
        String name = user == admin ? "admin" : "alice";
        String page = user.call(service, "op", OP, "cmd", "my_bi_saved", "fr_username", name);
        // The list sits inside JSON.parse("..."). The 12 skips the length of that prefix, and the
        // cut ends at the first "); after it.
        String list = page.substring(page.indexOf("JSON.parse(\"") + 12, page.indexOf("\");"));
        // Undoes the string-literal escaping: \" becomes " and \\ becomes \, so the text parses as
        // JSON.
        return new JSONArray(list.replace("\\\"", "\"").replace("\\\\", "\\"));
    }

    /**
     * Saves a report through module_addbireport, in a new design session of the user.
     */
    long saveAs(String user, String name) throws Exception {
        Http http = new Http();
        String sessionID = r.A(http.req("fr_username", user), http.res(), new BIWeblet());
        // "null" as id asks for a new report. The reply is a JSON object whose id is the new
        // report's id.
        return new JSONObject(http.call(service, "op", OP, "cmd", "module_addbireport", "fr_username", user, "sessionID", sessionID,
                "reportName", name, "id", "null", "reportConfig", "{\"widget\":[]}")).getLong("id");
    }
}
