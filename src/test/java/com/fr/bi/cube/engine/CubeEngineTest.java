/*
 * Exercises the cube engine end to end against a small database. Each test sets up tables,
 * relations or added columns, runs a full, one-table or incremental build through the cube
 * manager, then reads rows, group maps and aggregates back from the index loader and compares them
 * with expected strings. Group results print as maps from a value to the row numbers holding it,
 * so a group over a related table shows the row numbers of the target table. Two tests drive the
 * log manager's waiter registration from several threads and fix the order in which locks are
 * taken and released.
 */
package com.fr.bi.cube.engine;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BIIncrementalUpdateTable;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BITwoFieldUnionRelation;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.CubeIndexGetter;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.loader.BIAbstractTableIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.NumberColumnKey;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.log.BILogManager;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.bi.report.data.group.StringGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The rules the cube jobs rest on: column types and nulls, groups through relations, one-table and
 * incremental builds, failed tables and added columns.
 */
public class CubeEngineTest extends CubeTestBase {

    @Test
    public void buildReadsBackTheDatabase() throws Exception {
        // A full build must end with manager status 0 and loader table status 2, and must remove
        // the temporary folder beside the base path.
        CubeManager.getCubeManager().generateCubes();
        assertEquals(0, CubeManager.getCubeManager().getStatue());
        assertEquals(2, CubeIndexLoader.getInstance().getTableStatus());
        assertFalse(new File(CubeUtils.createBasePath() + "_temp").exists());

        BITableIndex shop = index(SHOP);
        assertEquals(3, shop.getRowCount());
        // Rows are numbered from 0, so row 1 is the second shop; a null AREA or OPENED reads back
        // as null rather than zero.
        assertEquals("b", shop.getRow(col(SHOP, "SID"), 1));
        assertEquals(30.0, shop.getRow(col(SHOP, "AREA"), 2));
        assertNull(shop.getRow(col(SHOP, "AREA"), 1));
        assertEquals(time("2021-07-01"), shop.getRow(col(SHOP, "OPENED"), 1));
        assertNull(shop.getRow(col(SHOP, "OPENED"), 2));

        // Each distinct value maps to the rows that hold it, and null values are left out: shop
        // row 1 has a null AREA and so is absent from the AREA map.
        assertEquals("{N=[0, 1], S=[2]}", group(SHOP, "CODE", SHOP).toString());
        assertEquals("{10.0=[0], 30.0=[2]}", group(SHOP, "AREA", SHOP).toString());
        assertEquals("{North=[0], South=[1]}", group(REGION, "RNAME", REGION).toString());
        // Date columns keep their null rows in a separate set from getNullDate; shop row 2 has no
        // OPENED date and lands there.
        DateMapGenerator opened = (DateMapGenerator) CubeIndexLoader.getInstance().getGroup(column(SHOP, "OPENED").createColumnKey(), SHOP);
        assertEquals(Arrays.asList(2), rows(opened.getNullDate()));

        // through one relation and through a chain of two
        assertEquals("{North=[0, 1], South=[2]}", group(REGION, "RNAME", SHOP).toString());
        // Grouping by a column of a table two links away maps each value to rows of the target:
        // North, reached through SHOP, covers SALE rows 0 to 2.
        assertEquals("{North=[0, 1, 2], South=[3]}", group(REGION, "RNAME", SALE).toString());
        // A value with no linked rows still appears in the map, with an empty list, as W shows.
        assertEquals("{N=[0, 1, 2], S=[3], W=[]}", group(REGION, "CODE", SALE).toString());
        assertEquals("{10.0=[0, 1], 30.0=[3]}", group(SHOP, "AREA", SALE).toString());
        DateMapGenerator linked = (DateMapGenerator) CubeIndexLoader.getInstance().getGroup(column(SHOP, "OPENED").createColumnKey(), SALE);
        // createGroupValueIndex takes a level and an iterator of date keys and returns the
        // matching SALE rows; the two calls here must give row 2 and rows 0 and 1.
        assertEquals(Arrays.asList(2), rows(linked.createGroupValueIndex(1, Arrays.asList(dateKey(0, 2021)).iterator())));
        assertEquals(Arrays.asList(0, 1), rows(linked.createGroupValueIndex(2, Arrays.asList(dateKey(1, 1)).iterator())));
        // SALE row 3 links to shop row 2, whose AREA is 30.0 and OPENED is null, so it shows under
        // 30.0 above and in the null-date set here.
        assertEquals(Arrays.asList(3), rows(linked.getNullDate()));

        BITableIndex sale = index(SALE);
        // getGroupValueIndex(0) takes the first group, North, which covers SALE rows 0 to 2; the
        // aggregates over AMOUNT use only those rows, giving sum 7, max 4 and min 1.
        GroupValueIndex north = ((CubeIndexGetter) CubeIndexLoader.getInstance().getGroup(column(REGION, "RNAME").createColumnKey(), SALE)).getGroupValueIndex(0);
        int amount = col(SALE, "AMOUNT");
        assertEquals(7.0, sale.getSUMValue(north, amount));
        assertEquals(4.0, sale.getMAXValue(north, amount));
        assertEquals(1.0, sale.getMINValue(north, amount));
    }

    @Test
    public void keysOfFieldsAndDates() throws Exception {
        // A column whose field name is cleared must not produce a key equal to the same column
        // with its field name set.
        BIDataColumn noField = column(SHOP, "SID");
        noField.setFieldName(null);
        assertFalse(new ColumnFieldKey(column(SHOP, "SID"), null).equals(new ColumnFieldKey(noField, null)));
        // The key under test is built and then has slots 2 and 4 set; the third check differs from
        // the first only in the value 3 instead of 4, so the match turns on that slot's value.
        DateKey may = dateKey(0, 2020);
        may.set(2, 4);
        may.set(4, 5);
        assertTrue(dateKey(2, 4).belongsToOrHasIntersection(3, may, 0));
        assertTrue(dateKey(1, 2).belongsToOrHasIntersection(2, may, 0));
        assertFalse(dateKey(2, 3).belongsToOrHasIntersection(3, may, 0));
    }

    @Test
    public void failedTableIsLoggedAndTheOthersBuild() throws Exception {
        // A table named GONE is added to the pack; its build fails, and the run must log exactly
        // one error naming it while still building the other three tables.
        BIBusiPackManager.getInstance().addATable2PackByName("pack", new BITableKey("h2", "PUBLIC", "GONE", null));
        CubeManager.getCubeManager().generateCubes();
        JSONObject log = BILogManager.getInstance().createJSON();
        // The log JSON must carry start, relation and end markers, three table entries with times,
        // and one error entry.
        assertTrue(log.has("cube_start") && log.has("relation_start") && log.has("cube_end"));
        JSONArray tables = log.getJSONArray("tables");
        assertEquals(3, tables.length());
        assertTrue(tables.getJSONObject(0).has("time"));
        JSONArray errors = log.getJSONArray("errors");
        assertEquals(1, errors.length());
        assertEquals("GONE", errors.getJSONObject(0).getString("table_name"));
        assertTrue(log.getJSONArray("connections").length() >= 3);
        // SALE is still built in full, with five rows, despite the failed table.
        assertEquals(5, index(SALE).getRowCount());
        // kept in the env folder and read again
        FRContext.setCurrentEnv(new Env(env.getPath()));
        assertEquals("GONE", BILogManager.getInstance().createJSON().getJSONArray("errors").getJSONObject(0).getString("table_name"));
    }

    @Test
    public void serverDataSetIsBuiltLikeATable() throws Exception {
        // A server data set connection has no schema name; its table is added to the pack in the
        // same way as a database table.
        BITableKey big = new BITableKey("服务器数据集", null, "BIG", null);
        BIBusiPackManager.getInstance().addATable2PackByName("pack", big);
        CubeManager.getCubeManager().generateCubes();
        assertEquals(3, index(big).getRowCount());
        BIDataColumn sid = new BIDataColumn();
        // The column is described through JSON so that its key names the same connection, table
        // and field as the one the build stored.
        sid.parseJSON(new JSONObject().put("connection_name", "服务器数据集").put("table_name", "BIG").put("field_name", "SID"));
        CubeIndexGetter groups = (CubeIndexGetter) CubeIndexLoader.getInstance().getGroup(sid.createColumnKey(), big);
        assertEquals("c", groups.getKey(2));
        assertEquals(Arrays.asList(2), rows(groups.getGroupValueIndex(2)));
        // getColumnIndex finds the AMOUNT column by name on the table index; row 2 holds 8.0.
        assertEquals(8.0, index(big).getRow(((BIAbstractTableIndex) index(big)).getColumnIndex("AMOUNT"), 2));
    }

    @Test
    public void incrementalTableGetsNewRowsAppended() throws Exception {
        // A full build first, then one new SALE row in the database that the cube does not yet
        // hold; the incremental table is set to update at hour 1.
        CubeManager.getCubeManager().generateCubes();
        sql("insert into SALE values('c',16,'2023-01-01 00:00:00')");
        BIIncrementalUpdateTable table = new BIIncrementalUpdateTable();
        table.parseJSON(new JSONObject().put("connection_name", "h2").put("schema_name", "PUBLIC").put("table_name", "SALE").put("hour", 1).put("frequency", 1));
        BIConnectionManager.getInstance().addOrUpdateIncrementalTable(table);
        Calendar now = Calendar.getInstance();
        // Hour 2 is not the configured hour, so this update leaves SALE at five rows.
        now.set(Calendar.HOUR_OF_DAY, 2);
        ((SingleCubeManager) CubeManager.getCubeManager()).updateIncrementalTables(now);
        assertEquals(5, index(SALE).getRowCount());
        // At hour 1 the new row is appended as row 5, and relation groups pick it up: shop c links
        // to South.
        now.set(Calendar.HOUR_OF_DAY, 1);
        ((SingleCubeManager) CubeManager.getCubeManager()).updateIncrementalTables(now);
        assertEquals(6, index(SALE).getRowCount());
        assertEquals(16.0, index(SALE).getRow(col(SALE, "AMOUNT"), 5));
        assertEquals("{North=[0, 1, 2], South=[3, 5]}", group(REGION, "RNAME", SALE).toString());
        // The hour stays 1, so the next call appends again; a row with null amount and time
        // becomes row 6 and its AMOUNT reads back null.
        sql("insert into SALE values('y',null,null)");
        ((SingleCubeManager) CubeManager.getCubeManager()).updateIncrementalTables(now);
        assertNull(index(SALE).getRow(col(SALE, "AMOUNT"), 6));
    }

    @Test
    public void oneTableBuildLeavesOtherTablesAndRebuildsItsLinks() throws Exception {
        CubeManager.getCubeManager().generateCubes();
        assertEquals("{North=[0, 1, 2], South=[3]}", group(REGION, "RNAME", SALE).toString());
        // Shop b moves from code N to S and region N is renamed, then only SHOP is rebuilt.
        sql("update SHOP set CODE='S' where SID='b'", "update REGION set RNAME='Nord' where CODE='N'");
        CubeManager.getCubeManager().generateOneTable("h2", "PUBLIC", "SHOP", null);
        // SHOP's own groups reflect the update: shop b, row 1, now sits under S.
        assertEquals("{N=[0], S=[1, 2]}", group(SHOP, "CODE", SHOP).toString());
        // REGION keeps its old cube, the links through SHOP follow the new SHOP
        assertEquals("{North=[0, 1], South=[2, 3]}", group(REGION, "RNAME", SALE).toString());
    }

    @Test
    public void addedGroupFormulaAndFloorColumns() throws Exception {
        // ZONE is a group column added to SHOP that puts CODE values N and S into one group named
        // NS.
        BIFieldGroupRelation zone = new BIFieldGroupRelation("h2", "PUBLIC", "SHOP", "CODE", "ZONE");
        zone.pushFieldGroup("NS", Arrays.asList("N", "S"));
        BIConnectionManager.getInstance().getFieldRelation().pushFieldGroupRelationsInATable("h2", "PUBLIC", "SHOP", null, new BIFieldGroupRelation[]{zone});
        // TWICE is a formula column whose expression is the AREA field block followed by the text
        // *2.
        BIFieldFormulaRelation twice = BIFieldFormulaRelation.parseJson(new JSONObject("{'table_infor':{'connection_name':'h2','schema_name':'PUBLIC',"
                + "'table_name':'SHOP','field_name':'TWICE','column_type':'2','column_size':'10','expression':[{'isBlock':true,'value':'AREA'},{'isBlock':false,'value':'*2'}]}}"));
        BIConnectionManager.getInstance().getFieldRelation().pushFieldFormulaRelationsInATable("h2", "PUBLIC", "SHOP", null, new BIFieldFormulaRelation[]{twice});
        // TREE is a parent chain of four levels, with ID 1 at the root and each later ID pointing
        // to the one before.
        sql("create table TREE(ID numeric(2), PID numeric(2))", "insert into TREE values(1,null),(2,1),(3,2),(4,3)");
        BITableKey tree = new BITableKey("h2", "PUBLIC", "TREE", null);
        BIBusiPackManager.getInstance().addATable2PackByName("pack", tree);
        // The union relation over ID and PID gets one floor name per level, four in all.
        BITwoFieldUnionRelation union = new BITwoFieldUnionRelation("h2", "PUBLIC", "TREE", "ID", "PID");
        for (String floor : new String[]{"F1", "F2", "F3", "F4"}) {
            union.pushFloorName(floor);
        }
        BIConnectionManager.getInstance().getFieldRelation().pushFieldUnionRelation(union);
        CubeManager.getCubeManager().generateCubes();
        // Added columns group like stored ones and follow relations: ZONE reaches all four SALE
        // rows, and shop row 1's null AREA stays out of TWICE, which maps 10 to 20 and 30 to 60.
        assertEquals("{NS=[0, 1, 2]}", group(SHOP, "ZONE", SHOP).toString());
        assertEquals("{NS=[0, 1, 2, 3]}", group(SHOP, "ZONE", SALE).toString());
        assertEquals("{20.0=[0], 60.0=[2]}", group(SHOP, "TWICE", SHOP).toString());
        // Floor F1 holds 1 for every row, F2 holds 2 for rows 1 to 3, and only row 3, ID 4,
        // reaches 4 at F4.
        assertEquals("{1.0=[0, 1, 2, 3]}", group(tree, "F1", tree).toString());
        assertEquals("{2.0=[1, 2, 3]}", group(tree, "F2", tree).toString());
        assertEquals("{4.0=[3]}", group(tree, "F4", tree).toString());
    }

    @Test
    public void aTreeDeeperThanItsFloorsFillsTheTopFloors() throws Exception {
        // Both trees are four levels deep but get only three floors, one numeric and one with
        // strings.
        sql("create table TREE(ID numeric(2), PID numeric(2))", "insert into TREE values(1,null),(2,1),(3,2),(4,3)",
                "create table STREE(ID varchar(2), PID varchar(2))", "insert into STREE values('a',null),('b','a'),('c','b'),('d','c')");
        BITableKey tree = new BITableKey("h2", "PUBLIC", "TREE", null);
        BITableKey stree = new BITableKey("h2", "PUBLIC", "STREE", null);
        for (BITableKey key : new BITableKey[]{tree, stree}) {
            BIBusiPackManager.getInstance().addATable2PackByName("pack", key);
            BITwoFieldUnionRelation union = new BITwoFieldUnionRelation("h2", "PUBLIC", key.getTableName(), "ID", "PID");
            for (String floor : new String[]{"F1", "F2", "F3"}) {
                union.pushFloorName(floor);
            }
            BIConnectionManager.getInstance().getFieldRelation().pushFieldUnionRelation(union);
        }
        CubeManager.getCubeManager().generateCubes();
        // Every row still shows the root 1 at F1, and F3 holds 3 for both rows 2 and 3, IDs 3 and
        // 4; the string tree gives c for the same two rows.
        assertEquals("{1.0=[0, 1, 2, 3]}", group(tree, "F1", tree).toString());
        assertEquals("{3.0=[2, 3]}", group(tree, "F3", tree).toString());
        assertEquals("{c=[2, 3]}", group(stree, "F3", stree).toString());
    }

    /**
     * Starts a daemon thread that registers with the log manager on syn, hands it to reach with
     * the expected state, and returns it; callers holding syn use BLOCKED to catch it before it
     * enters.
     */
    private static Thread waiting(final Object syn, Thread.State state) throws Exception {
        Thread t = new Thread(() -> BILogManager.getInstance().registerWaiting(syn));
        t.setDaemon(true);
        t.start();
        reach(t, state);
        return t;
    }

    @Test
    public void logWaitersHearTheNextUpdate() throws Exception {
        BILogManager log = BILogManager.getInstance();
        // an update between registering and waiting
        Object syn = new Object();
        Thread waiter;
        // While this block holds syn, the waiter stays BLOCKED, so the logStart inside runs before
        // it can wait; it must still wake on the logStart that follows.
        synchronized (syn) {
            waiter = waiting(syn, Thread.State.BLOCKED);
            log.logStart();
        }
        reach(waiter, Thread.State.WAITING);
        log.logStart();
        // The timed join makes a lost notification fail the assertion instead of hanging the test.
        waiter.join(2000);
        assertFalse(waiter.isAlive());
        // a waiter registering while an update notifies the others
        Object first = new Object();
        Thread firstWaiter = waiting(first, Thread.State.WAITING);
        // The array hands any throwable from the update thread back to the test for the assertion
        // after join.
        Throwable[] failed = new Throwable[1];
        Thread update = new Thread(() -> {
            try {
                log.logStart();
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        Thread secondWaiter;
        // Holding first keeps the update BLOCKED while it notifies firstWaiter, and a second
        // waiter registers meanwhile on its own object; the update must not throw, firstWaiter
        // must wake, and secondWaiter must wait for the next logStart.
        synchronized (first) {
            update.start();
            reach(update, Thread.State.BLOCKED);
            secondWaiter = waiting(new Object(), Thread.State.WAITING);
        }
        update.join(2000);
        firstWaiter.join(2000);
        assertNull(failed[0]);
        assertFalse(firstWaiter.isAlive());
        log.logStart();
        secondWaiter.join(2000);
        assertFalse(secondWaiter.isAlive());
    }

    /**
     * Renders a value-map iterator as key=rows pairs in iteration order, separated by single
     * spaces with the trailing one trimmed; an empty iterator gives an empty string.
     */
    private static String entries(Iterator it) {
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            sb.append(e.getKey()).append('=').append(rows((GroupValueIndex) e.getValue())).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void dimensionGroupsOfNumbersAndStrings() throws Exception {
        CubeManager.getCubeManager().generateCubes();
        ColumnKey area = column(SHOP, "AREA").createColumnKey();
        // A NumberColumnKey with no group lists each distinct AREA on SHOP rows, skipping the null
        // on row 1.
        assertEquals("10.0=[0] 30.0=[2]", entries(new NumberColumnKey(area, 0, null).createValueMapIterator(SHOP)));
        // The two ranges split at 20: small has no lower bound and excludes 20, big includes 20
        // and has no upper bound.
        NumberGroup sizes = new NumberGroup();
        sizes.parseJSON(new JSONObject("{'group_value':[{'group_name':'small','range':{'smallSide':'','bigSide':{'number':20,'isClosedOnBigSide':false}}},"
                + "{'group_name':'big','range':{'smallSide':{'number':20,'isClosedOnSmallSide':true},'bigSide':''}}]}"));
        // Over SALE, AREA 10 on rows 0 and 1 falls in small and 30 on row 3 in big; entries come
        // out with big first.
        assertEquals("big=[3] small=[0, 1]", entries(new NumberColumnKey(area, 1, sizes).createValueMapIterator(SALE)));
        StringGroup codes = new StringGroup();
        codes.parseJSON(new JSONObject("{'group_value':[{'group_name':'NS','group_details':['N','S']}]}"));
        // The string group NS merges N and S over SALE rows 0 to 3, and W, in no group, stays with
        // an empty row list.
        assertEquals("NS=[0, 1, 2, 3] W=[]", entries(new StringColumnKey(column(REGION, "CODE").createColumnKey(), 0, null, codes).createValueMapIterator(SALE)));
    }
}
