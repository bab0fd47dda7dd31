/*
 * Gives each test a fresh in-memory H2 database and a temp env folder that describes it, so cube
 * index lookups by table key and column run against three related tables. setUp creates and fills
 * the tables, writes the connection file, copies the user file, points the current env at the
 * folder, and registers the tables and their two relations. tearDown releases the loaded indexes
 * before it closes the database. The static helpers turn results into plain lists and maps: group
 * value to row numbers, a traversal's rows, column positions, date keys and midnight times.
 */
package com.fr.bi.cube.engine;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.SingleRowTraversalAction;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.CubeIndexGetter;
import com.fr.bi.cube.engine.index.loader.BIAbstractTableIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A tiny H2 database in one analysis pack: REGION(CODE) -> SHOP(CODE; SID) -> SALE(SID), a chain of two
 * relations, with strings, numbers, dates and nulls; the env folder is a temp folder.
 */
public abstract class CubeTestBase {

    @TempDir
    protected File env;
    protected Connection db;
    /**
     * Counter shared by every test in the run; each setUp takes the next number, so every test
     * gets its own database name.
     */
    private static int dbCount;

    /**
     * The connection name "h2" must match the Connection name that setUp writes to datasource.xml.
     */
    protected static final BITableKey REGION = new BITableKey("h2", "PUBLIC", "REGION", null);
    protected static final BITableKey SHOP = new BITableKey("h2", "PUBLIC", "SHOP", null);
    protected static final BITableKey SALE = new BITableKey("h2", "PUBLIC", "SALE", null);

    @BeforeEach
    public void setUp() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps an H2 in-memory database alive after its connections close, so
        // only the unique name keeps one test's rows out of the next.
        String url = "jdbc:h2:mem:cube" + (dbCount++) + ";DB_CLOSE_DELAY=-1";
        db = DriverManager.getConnection(url);
        // The rows hold edge cases: region W has a null name and no shop, shop b a null area, shop
        // c a null opening date, sale b a null date, and sale x a shop id with no SHOP row plus a
        // null amount and date.
        sql("create table REGION(CODE varchar(4) primary key, RNAME varchar(10))",
                "create table SHOP(SID varchar(4) primary key, CODE varchar(4), AREA double, OPENED timestamp)",
                "create table SALE(SID varchar(4), AMOUNT double, SOLD timestamp)",
                "insert into REGION values('N','North'),('S','South'),('W',null)",
                "insert into SHOP values('a','N',10,'2020-01-05 00:00:00'),('b','N',null,'2021-07-01 00:00:00'),('c','S',30,null)",
                "insert into SALE values('a',1,'2022-01-01 00:00:00'),('a',2,'2022-04-01 00:00:00'),('b',4,null),('c',8,'2022-04-02 00:00:00'),('x',null,null)");
        FileWriter w = new FileWriter(new File(env, "datasource.xml"));
        // The query writes > as &gt; because it sits inside an XML attribute.
        w.write("<DatasourceManager><Connection name=\"h2\" driver=\"org.h2.Driver\" url=\"" + url + "\" user=\"\" password=\"\"/>"
                + "<TableData name=\"BIG\" connection=\"h2\" query=\"select SID, AMOUNT from SALE where AMOUNT &gt; 1\"/></DatasourceManager>");
        w.close();
        // The file is copied from the env folder under the working directory, so tests must run
        // from a directory that holds env/users.xml.
        Files.copy(new File("env", "users.xml").toPath(), new File(env, "users.xml").toPath());
        FRContext.setCurrentEnv(new Env(env.getPath()));
        for (BITableKey key : new BITableKey[]{REGION, SHOP, SALE}) {
            BIBusiPackManager.getInstance().addATable2PackByName("pack", key);
        }
        // REGION.CODE to SHOP.CODE, then SHOP.SID to SALE.SID: REGION reaches SALE only through
        // SHOP.
        BIConnectionManager.getInstance().addTableRelation(relation("REGION", "CODE", "SHOP", "CODE"));
        BIConnectionManager.getInstance().addTableRelation(relation("SHOP", "SID", "SALE", "SID"));
    }

    @AfterEach
    public void tearDown() throws Exception {
        // Indexes are released first, while the database is still open.
        CubeIndexLoader.getInstance().releaseAll();
        db.close();
    }

    /**
     * Runs the statements in order on one statement; if one throws, the ones after it are not run.
     */
    protected void sql(String... statements) throws Exception {
        Statement st = db.createStatement();
        for (String s : statements) {
            st.execute(s);
        }
        st.close();
    }

    /**
     * Relates a primary-key table and field to a foreign-key table and field, both in the h2
     * connection and PUBLIC schema.
     */
    private static BITableRelation relation(String pkTable, String pk, String fkTable, String fk) {
        return new BITableRelation("h2", "PUBLIC", pkTable, null, pk, "h2", "PUBLIC", fkTable, null, fk);
    }

    /**
     * Uses the same JSON keys the widgets use, so column(SALE, "AMOUNT") names PUBLIC.SALE.AMOUNT
     * on connection h2.
     */
    protected static BIDataColumn column(BITableKey table, String field) throws Exception {
        BIDataColumn column = new BIDataColumn();
        column.parseJSON(new JSONObject().put("connection_name", "h2").put("schema_name", "PUBLIC")
                .put("table_name", table.getTableName()).put("field_name", field));
        return column;
    }

    /**
     * The column's groups over the target table: value -> sorted row numbers.
     */
    protected static Map<Object, List<Integer>> group(BITableKey table, String field, BITableKey target) throws Exception {
        // The group index is looked up by the column's key and by the table whose rows it counts;
        // the cast expects the loader to return a CubeIndexGetter.
        ColumnKey key = column(table, field).createColumnKey();
        CubeIndexGetter getter = (CubeIndexGetter) CubeIndexLoader.getInstance().getGroup(key, target);
        // A LinkedHashMap keeps the getter's key order, so callers can assert on the order of the
        // groups.
        Map<Object, List<Integer>> map = new LinkedHashMap<Object, List<Integer>>();
        for (int i = 0; i < getter.size(); i++) {
            map.put(getter.getKey(i), rows(getter.getGroupValueIndex(i)));
        }
        return map;
    }

    /**
     * Collects rows in the order the traversal visits them.
     */
    protected static List<Integer> rows(GroupValueIndex gvi) {
        final List<Integer> rows = new ArrayList<Integer>();
        gvi.Traversal(new SingleRowTraversalAction() {
            public void actionPerformed(int row) {
                rows.add(row);
            }
        });
        return rows;
    }

    protected static BITableIndex index(BITableKey key) {
        return CubeIndexLoader.getInstance().getTableIndex(key);
    }

    /**
     * The field's position in the loaded table index; the cast expects a BIAbstractTableIndex.
     */
    protected static int col(BITableKey key, String field) {
        return ((BIAbstractTableIndex) index(key)).getColumnIndex(field);
    }

    protected static DateKey dateKey(int type, int value) {
        DateKey key = new DateKey();
        key.set(type, value);
        return key;
    }

    /**
     * Midnight of the day in the JVM's default time zone, in milliseconds, the same form as the
     * timestamps setUp inserts.
     */
    protected static long time(String day) {
        return java.sql.Timestamp.valueOf(day + " 00:00:00").getTime();
    }

    /**
     * Waits up to five seconds for the thread to reach the state.
     */
    protected static void reach(Thread t, Thread.State state) throws Exception {
        // 500 polls 10 ms apart make the five seconds; the final assert reports the state actually
        // reached when time runs out.
        for (int i = 0; i < 500 && t.getState() != state; i++) {
            Thread.sleep(10);
        }
        assertEquals(state, t.getState());
    }
}
