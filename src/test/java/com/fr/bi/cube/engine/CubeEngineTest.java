package com.fr.bi.cube.engine;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BIIncrementalUpdateTable;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.fieldrelation.BITwoFieldUnionRelation;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.SingleRowTraversalAction;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.CubeIndexGetter;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.loader.BIAbstractTableIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.log.BILogManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The cube jobs on a tiny H2 database: REGION(CODE) -> SHOP(CODE; SID) -> SALE(SID), a chain of two relations.
 */
public class CubeEngineTest {

    @TempDir
    File env;
    private Connection db;
    private static int dbCount;

    private static final BITableKey REGION = new BITableKey("h2", "PUBLIC", "REGION", null);
    private static final BITableKey SHOP = new BITableKey("h2", "PUBLIC", "SHOP", null);
    private static final BITableKey SALE = new BITableKey("h2", "PUBLIC", "SALE", null);

    @BeforeEach
    public void setUp() throws Exception {
        String url = "jdbc:h2:mem:cube" + (dbCount++) + ";DB_CLOSE_DELAY=-1";
        db = DriverManager.getConnection(url);
        sql("create table REGION(CODE varchar(4) primary key, RNAME varchar(10))",
                "create table SHOP(SID varchar(4) primary key, CODE varchar(4), AREA double, OPENED timestamp)",
                "create table SALE(SID varchar(4), AMOUNT double, SOLD timestamp)",
                "insert into REGION values('N','North'),('S','South'),('W',null)",
                "insert into SHOP values('a','N',10,'2020-01-05 00:00:00'),('b','N',null,'2021-07-01 00:00:00'),('c','S',30,null)",
                "insert into SALE values('a',1,'2022-01-01 00:00:00'),('a',2,'2022-04-01 00:00:00'),('b',4,null),('c',8,'2022-04-02 00:00:00'),('x',null,null)");
        FileWriter w = new FileWriter(new File(env, "datasource.xml"));
        w.write("<DatasourceManager><Connection name=\"h2\" driver=\"org.h2.Driver\" url=\"" + url + "\" user=\"\" password=\"\"/></DatasourceManager>");
        w.close();
        FRContext.setCurrentEnv(new Env(env.getPath()));
        for (BITableKey key : new BITableKey[]{REGION, SHOP, SALE}) {
            BIBusiPackManager.getInstance().addATable2PackByName("pack", key);
        }
        BIConnectionManager.getInstance().addTableRelation(relation("REGION", "CODE", "SHOP", "CODE"));
        BIConnectionManager.getInstance().addTableRelation(relation("SHOP", "SID", "SALE", "SID"));
    }

    @AfterEach
    public void tearDown() throws Exception {
        CubeIndexLoader.getInstance().releaseAll();
        db.close();
    }

    private void sql(String... statements) throws Exception {
        Statement st = db.createStatement();
        for (String s : statements) {
            st.execute(s);
        }
        st.close();
    }

    private static BITableRelation relation(String pkTable, String pk, String fkTable, String fk) {
        return new BITableRelation("h2", "PUBLIC", pkTable, null, pk, "h2", "PUBLIC", fkTable, null, fk);
    }

    private static BIDataColumn column(BITableKey table, String field) throws Exception {
        BIDataColumn column = new BIDataColumn();
        column.parseJSON(new JSONObject().put("connection_name", "h2").put("schema_name", "PUBLIC")
                .put("table_name", table.getTableName()).put("field_name", field));
        return column;
    }

    /**
     * The column's groups over the target table: value -> sorted row numbers.
     */
    private static Map<Object, List<Integer>> group(BITableKey table, String field, BITableKey target) throws Exception {
        ColumnKey key = column(table, field).createColumnKey();
        CubeIndexGetter getter = (CubeIndexGetter) CubeIndexLoader.getInstance().getGroup(key, target);
        Map<Object, List<Integer>> map = new LinkedHashMap<Object, List<Integer>>();
        for (int i = 0; i < getter.size(); i++) {
            map.put(getter.getKey(i), rows(getter.getGroupValueIndex(i)));
        }
        return map;
    }

    private static List<Integer> rows(GroupValueIndex gvi) {
        final List<Integer> rows = new ArrayList<Integer>();
        gvi.Traversal(new SingleRowTraversalAction() {
            public void actionPerformed(int row) {
                rows.add(row);
            }
        });
        return rows;
    }

    private static BITableIndex index(BITableKey key) {
        return CubeIndexLoader.getInstance().getTableIndex(key);
    }

    private static int col(BITableKey key, String field) {
        return ((BIAbstractTableIndex) index(key)).getColumnIndex(field);
    }

    private static DateKey dateKey(int type, int value) {
        DateKey key = new DateKey();
        key.set(type, value);
        return key;
    }

    private static long time(String day) {
        return java.sql.Timestamp.valueOf(day + " 00:00:00").getTime();
    }

    @Test
    public void buildReadsBackTheDatabase() throws Exception {
        CubeManager.getCubeManager().generateCubes();
        assertEquals(0, CubeManager.getCubeManager().getStatue());
        assertEquals(2, CubeIndexLoader.getInstance().getTableStatus());
        assertFalse(new File(CubeUtils.createBasePath() + "_temp").exists());

        BITableIndex shop = index(SHOP);
        assertEquals(3, shop.getRowCount());
        assertEquals("b", shop.getRow(col(SHOP, "SID"), 1));
        assertEquals(30.0, shop.getRow(col(SHOP, "AREA"), 2));
        assertNull(shop.getRow(col(SHOP, "AREA"), 1));
        assertEquals(time("2021-07-01"), shop.getRow(col(SHOP, "OPENED"), 1));
        assertNull(shop.getRow(col(SHOP, "OPENED"), 2));

        assertEquals("{N=[0, 1], S=[2]}", group(SHOP, "CODE", SHOP).toString());
        assertEquals("{10.0=[0], 30.0=[2]}", group(SHOP, "AREA", SHOP).toString());
        assertEquals("{North=[0], South=[1]}", group(REGION, "RNAME", REGION).toString());
        DateMapGenerator opened = (DateMapGenerator) CubeIndexLoader.getInstance().getGroup(column(SHOP, "OPENED").createColumnKey(), SHOP);
        assertEquals(Arrays.asList(2), rows(opened.getNullDate()));

        // through one relation and through a chain of two
        assertEquals("{North=[0, 1], South=[2]}", group(REGION, "RNAME", SHOP).toString());
        assertEquals("{North=[0, 1, 2], South=[3]}", group(REGION, "RNAME", SALE).toString());
        assertEquals("{N=[0, 1, 2], S=[3], W=[]}", group(REGION, "CODE", SALE).toString());
        assertEquals("{10.0=[0, 1], 30.0=[3]}", group(SHOP, "AREA", SALE).toString());
        DateMapGenerator linked = (DateMapGenerator) CubeIndexLoader.getInstance().getGroup(column(SHOP, "OPENED").createColumnKey(), SALE);
        assertEquals(Arrays.asList(2), rows(linked.createGroupValueIndex(1, Arrays.asList(dateKey(0, 2021)).iterator())));
        assertEquals(Arrays.asList(0, 1), rows(linked.createGroupValueIndex(2, Arrays.asList(dateKey(1, 1)).iterator())));
        assertEquals(Arrays.asList(3), rows(linked.getNullDate()));

        BITableIndex sale = index(SALE);
        GroupValueIndex north = ((CubeIndexGetter) CubeIndexLoader.getInstance().getGroup(column(REGION, "RNAME").createColumnKey(), SALE)).getGroupValueIndex(0);
        int amount = col(SALE, "AMOUNT");
        assertEquals(7.0, sale.getSUMValue(north, amount));
        assertEquals(4.0, sale.getMAXValue(north, amount));
        assertEquals(1.0, sale.getMINValue(north, amount));

        // the field values a control offers
        assertEquals(new TreeSet<Object>(Arrays.asList("a", "b", "c", "x")), new TreeSet<Object>(group(SALE, "SID", SALE).keySet()));
    }

    @Test
    public void statusWaiterWakesWhenABuildStarts() throws Exception {
        final CubeManager manager = (CubeManager) CubeManager.getCubeManager();
        final Object waiter = new Object();
        final boolean[] generating = new boolean[1];
        Thread t = new Thread() {
            public void run() {
                manager.regeistStatusCheck(waiter);
                generating[0] = manager.isCubeGenerating();
            }
        };
        t.start();
        while (t.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        manager.generateCubes();
        t.join(10000);
        assertFalse(t.isAlive());
        assertTrue(generating[0]);
    }

    @Test
    public void logListsTablesRelationsAndAFailedTable() throws Exception {
        BIBusiPackManager.getInstance().addATable2PackByName("pack", new BITableKey("h2", "PUBLIC", "GONE", null));
        CubeManager.getCubeManager().generateCubes();
        JSONObject log = BILogManager.getInstance().createJSON();
        assertTrue(log.has("cube_start") && log.has("relation_start") && log.has("cube_end"));
        JSONArray tables = log.getJSONArray("tables");
        assertEquals(3, tables.length());
        assertTrue(tables.getJSONObject(0).has("time"));
        JSONArray errors = log.getJSONArray("errors");
        assertEquals(1, errors.length());
        assertEquals("GONE", errors.getJSONObject(0).getString("table_name"));
        assertTrue(log.getJSONArray("connections").length() >= 3);
        assertEquals(5, index(SALE).getRowCount());
        // kept in the env folder and read again
        FRContext.setCurrentEnv(new Env(env.getPath()));
        log = BILogManager.getInstance().createJSON();
        assertEquals(3, log.getJSONArray("tables").length());
        assertEquals("GONE", log.getJSONArray("errors").getJSONObject(0).getString("table_name"));
        assertTrue(log.getJSONArray("connections").length() >= 3);
    }

    @Test
    public void scheduleIsSetAndSurvivesARestart() throws Exception {
        BIBusiPackManager.getInstance().setUpdateTime(3, 2);
        FRContext.getCurrentEnv().writeResource(BIBusiPackManager.getInstance());
        FRContext.getCurrentEnv().writeResource(BIConnectionManager.getInstance());
        CubeManager.getCubeManager().setCubeGenerationHour(3, 2);
        assertScheduledAt(3);
        FRContext.setCurrentEnv(new Env(env.getPath()));
        assertScheduledAt(3);
    }

    private static void assertScheduledAt(int hour) {
        SingleCubeManager manager = (SingleCubeManager) CubeManager.getCubeManager();
        assertNotNull(manager.timer);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(manager.nextGenerationTime);
        assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
        assertTrue(manager.nextGenerationTime > System.currentTimeMillis());
    }

    @Test
    public void incrementalTableGetsNewRowsAppended() throws Exception {
        CubeManager.getCubeManager().generateCubes();
        sql("insert into SALE values('c',16,'2023-01-01 00:00:00')");
        BIIncrementalUpdateTable table = new BIIncrementalUpdateTable();
        table.parseJSON(new JSONObject().put("connection_name", "h2").put("schema_name", "PUBLIC").put("table_name", "SALE").put("hour", 1).put("frequency", 1));
        BIConnectionManager.getInstance().addOrUpdateIncrementalTable(table);
        CubeManager.getCubeManager().generateCube(table);
        assertEquals(6, index(SALE).getRowCount());
        assertEquals(16.0, index(SALE).getRow(col(SALE, "AMOUNT"), 5));
        assertEquals("{North=[0, 1, 2], South=[3, 5]}", group(REGION, "RNAME", SALE).toString());
    }

    @Test
    public void oneTableBuildLeavesOtherTablesAndRebuildsItsLinks() throws Exception {
        CubeManager.getCubeManager().generateCubes();
        assertEquals("{North=[0, 1, 2], South=[3]}", group(REGION, "RNAME", SALE).toString());
        sql("update SHOP set CODE='S' where SID='b'", "update REGION set RNAME='Nord' where CODE='N'");
        CubeManager.getCubeManager().generateOneTable("h2", "PUBLIC", "SHOP", null);
        assertEquals("{N=[0], S=[1, 2]}", group(SHOP, "CODE", SHOP).toString());
        // REGION keeps its old cube, the links through SHOP follow the new SHOP
        assertEquals("{North=[0, 1], South=[2, 3]}", group(REGION, "RNAME", SALE).toString());
    }

    @Test
    public void addedUnionColumnsFollowParentIds() throws Exception {
        sql("create table TREE(ID numeric(2), PID numeric(2))", "insert into TREE values(1,null),(2,1),(3,2),(4,3)");
        BITableKey tree = new BITableKey("h2", "PUBLIC", "TREE", null);
        BIBusiPackManager.getInstance().addATable2PackByName("pack", tree);
        BITwoFieldUnionRelation union = new BITwoFieldUnionRelation("h2", "PUBLIC", "TREE", "ID", "PID");
        for (String floor : new String[]{"F1", "F2", "F3", "F4"}) {
            union.pushFloorName(floor);
        }
        BIConnectionManager.getInstance().getFieldRelation().pushFieldUnionRelation(union);
        CubeManager.getCubeManager().generateCubes();
        assertEquals("{1.0=[0, 1, 2, 3]}", group(tree, "F1", tree).toString());
        assertEquals("{2.0=[1, 2, 3]}", group(tree, "F2", tree).toString());
        assertEquals("{4.0=[3]}", group(tree, "F4", tree).toString());
    }
}
