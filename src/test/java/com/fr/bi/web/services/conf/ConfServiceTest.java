package com.fr.bi.web.services.conf;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.web.services.BIService;
import com.fr.bi.web.services.Http;
import com.fr.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Configuration commands through BIService, as the super manager, on a copy of the shipped env.
 */
public class ConfServiceTest {
    @TempDir
    File env;

    @Test
    void translationsFromTheServerDataSetsAreCountedByThemselves() throws Exception {
        for (String name : new String[]{"datasource.xml", "demo.sql", "users.xml"}) {
            Files.copy(new File("env", name).toPath(), new File(env, name).toPath());
        }
        FRContext.setCurrentEnv(new Env(env.getPath()));
        Http admin = new Http();
        String[] cmd = {"op", "fr_bi_design", "fr_username", "admin", "cmd", "fetch_emb_connection_translater"};
        assertEquals("ask4SpecifiedSource", admin.call(new BIService(), cmd));
        JSONObject db = new JSONObject(admin.call(new BIService(), concat(cmd, "specified_source", "DB",
                "tables", "[{\"table_name\":\"ORDERS\",\"connection_name\":\"demo\",\"schema_name\":\"PUBLIC\"}]")));
        assertEquals(1, db.getInt("translated_table_name_count"));
        assertEquals(3, db.getInt("translated_field_name_count"));
        // CUSTOMER and ORDERS, and one field of each, are translated by the two data sets.
        JSONObject td = new JSONObject(admin.call(new BIService(), concat(cmd, "specified_source", "TABLEDATA")));
        assertEquals(2, td.getInt("translated_table_name_count"));
        assertEquals(2, td.getInt("translated_field_name_count"));
    }

    static String[] concat(String[] a, String... b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
