/*
 * Integration tests of the cluster socket commands on one node that is both the master and its own
 * slave. Before any test, the class builds an env on a random loopback subnet, puts ORDERS and
 * CUSTOMER into a package related by CUSTOMER_ID, starts the socket server and builds the cubes.
 * It then opens ORDERS twice: as a local TableIndex over the cube files and as a ClusterTableIndex
 * that asks the slave over the socket. Several tests compare the two answer by answer, so any
 * remote call that differs from the local read fails; others drive the master's registry, file
 * copying, slave statuses and error answers. The static helpers and keys are also used by
 * ClusterBuildTest.
 */
package com.fr.bi.cluster;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BIIncrementalUpdateTable;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.cluster.data.BIClusterTableDataSource;
import com.fr.bi.cluster.engine.index.collection.ClusterNumberReadGroupMap;
import com.fr.bi.cluster.engine.index.collection.ClusterStringReadGroupMap;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cluster.engine.index.loader.ClusterTableIndex;
import com.fr.bi.cluster.socket.BISocketClient;
import com.fr.bi.cluster.socket.BISocketServer;
import com.fr.bi.cluster.socket.master.SocketMasterService;
import com.fr.bi.cluster.socket.slave.BIClusterTestSlaveAction;
import com.fr.bi.cluster.socket.slave.SocketSlaveService;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeIndexGetter;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.data.impl.DBTableData;
import com.fr.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every master and slave command over a real socket: one node on a loopback address that is the
 * master and its own slave, with the demo tables built through the cluster build.
 */
public class ClusterCommandTest {

    /**
     * Keys of the two demo tables, also imported by ClusterBuildTest.
     */
    static final BITableKey ORDERS = new BITableKey("demo", "PUBLIC", "ORDERS", null);
    static final BITableKey CUSTOMER = new BITableKey("demo", "PUBLIC", "CUSTOMER", null);
    /**
     * A loopback subnet of the run's own, so that runs at the same time on this machine do not meet
     * on the fixed port.
     */
    static final String NET = "127.0." + (1 + new Random().nextInt(254)) + ".";
    /**
     * The master and its own slave here; ClusterBuildTest adds NET+2 and NET+3 on the same subnet
     * as further slaves.
     */
    static final String NODE = NET + "1";

    /**
     * The same ORDERS table read straight from the local cube and through the slave socket. Both
     * are set once in buildOnOneNode and only read by the tests.
     */
    static TableIndex local;
    static ClusterTableIndex remote;

    /**
     * An env folder with the demo data and the cluster settings of one node.
     */
    static File createEnv(String current, String master, String... slaves) throws Exception {
        // Each call makes a new temporary folder, so a master env and a slave env never share
        // files.
        File env = Files.createTempDirectory("bi-cluster").toFile();
        Files.copy(new File("env", "datasource.xml").toPath(), new File(env, "datasource.xml").toPath());
        Files.copy(new File("env", "demo.sql").toPath(), new File(env, "demo.sql").toPath());
        // current is this node's address and master is the master's address. Each slave address
        // becomes one Slave element inside.
        StringBuilder xml = new StringBuilder("<BIClusterManager use=\"true\" current=\"" + current + "\" master=\"" + master + "\">");
        for (String slave : slaves) {
            xml.append("<Slave ip=\"").append(slave).append("\"/>");
        }
        Files.write(new File(env, "bi_cluster.xml").toPath(), xml.append("</BIClusterManager>").toString().getBytes("UTF-8"));
        return env;
    }

    /**
     * The master's configuration: both demo tables in a package, customer of an order.
     */
    static void configure() {
        // Both tables go into one package named p. The relation puts CUSTOMER.ID on the primary
        // side and ORDERS.CUSTOMER_ID on the foreign side.
        BIBusiPackManager.getInstance().addATable2PackByName("p", ORDERS);
        BIBusiPackManager.getInstance().addATable2PackByName("p", CUSTOMER);
        BIConnectionManager.getInstance().addTableRelation(new BITableRelation("demo", "PUBLIC", "CUSTOMER", null, "ID", "demo", "PUBLIC", "ORDERS", null, "CUSTOMER_ID"));
    }

    /**
     * Runs once for the class, so every test shares one built cube, one running server and the
     * same manager singletons. The server must be running before generateCubes, because this node
     * is its own slave, and both indexes are opened only after the build.
     */
    @BeforeAll
    public static void buildOnOneNode() throws Exception {
        FRContext.setCurrentEnv(new Env(createEnv(NODE, NODE, NODE).getPath()));
        configure();
        BISocketServer.start();
        CubeManager.getCubeManager().generateCubes();
        local = new TableIndex("demo", "PUBLIC", "ORDERS", null);
        // Names NODE as the holder of ORDERS, so its reads cross the socket even though the files
        // are local.
        remote = new ClusterTableIndex(NODE, "demo", "PUBLIC", "ORDERS", null);
    }

    /**
     * A data column that names one field of a table, in the form the master's key lookups take.
     */
    static BIDataColumn column(BITableKey table, String field) {
        BIDataColumn column = new BIDataColumn();
        column.setDbName(table.getDbName());
        column.setSchema(table.getSchema());
        column.setTableName(table.getTableName());
        column.setFieldName(field);
        return column;
    }

    /**
     * A table added after the first build is built on its own and registered with its holder. An
     * incremental build then adds a row that also shows up through CUSTOMER's relation.
     */
    @Test
    public void oneTableAndIncrementalBuildsGoToTheSlave() throws Exception {
        Connection conn = BIClusterUtils.getMasterConnection("demo").createConnection();
        try {
            // Creates VISITS through the master's connection, with one row for customer 1 and one
            // for customer 2.
            conn.createStatement().execute("CREATE TABLE VISITS(CUSTOMER_ID INT, PAGE VARCHAR(10)); INSERT INTO VISITS VALUES (1, 'a'), (2, 'b')");
            BITableKey visits = new BITableKey("demo", "PUBLIC", "VISITS", null);
            BIBusiPackManager.getInstance().addATable2PackByName("p", visits);
            // Builds only VISITS, after which the master names NODE as its holder.
            CubeManager.getCubeManager().generateOneTable("demo", "PUBLIC", "VISITS", null);
            assertEquals(NODE, BIClusterUtils.getTableIPFromMaster(visits));
            assertEquals(2, CubeIndexLoader.getInstance().getTableIndex(visits).getRowCount());
            // the visits of Acme (NAME, column 1, group 0) over the customer's relation to the visits
            BITableRelation[] toVisits = {new BITableRelation("demo", "PUBLIC", "CUSTOMER", null, "ID", "demo", "PUBLIC", "VISITS", null, "CUSTOMER_ID")};
            BITableIndex customers = CubeIndexLoader.getInstance().getTableIndex(CUSTOMER);
            // One visit before the insert, the row whose CUSTOMER_ID is 1. The count rising to 2
            // after the insert below ties Acme to CUSTOMER_ID 1.
            assertEquals(1, ((CubeIndexGetter) customers.loadGroup(toVisits, 1)).getGroupValueIndex(0).get1PositionCount());
            // A second visit for customer 1, which only the incremental build below picks up.
            conn.createStatement().execute("INSERT INTO VISITS VALUES (1, 'c')");
            // a table's version is its build's second
            Thread.sleep(1000);
            BIIncrementalUpdateTable increase = new BIIncrementalUpdateTable();
            // An incremental entry for VISITS with hour 0 and frequency 1.
            increase.parseJSON(new JSONObject("{connection_name:'demo',schema_name:'PUBLIC',table_name:'VISITS',hour:0,frequency:1}"));
            CubeManager.getCubeManager().generateCube(increase);
            BITableIndex index = CubeIndexLoader.getInstance().getTableIndex(visits);
            assertEquals(3, index.getRowCount());
            // The new row comes last, as row 2. Column 1 is PAGE, in getRow's column-then-row
            // order.
            assertEquals("c", index.getRow(1, 2));
            // Fetched again after the update, so the relation group reflects the new build.
            customers = CubeIndexLoader.getInstance().getTableIndex(CUSTOMER);
            assertEquals(2, ((CubeIndexGetter) customers.loadGroup(toVisits, 1)).getGroupValueIndex(0).get1PositionCount());
        } finally {
            // VISITS stays in package p for the rest of the run; only the connection is released.
            conn.close();
        }
    }

    /**
     * Each table-level fact that ClusterTableIndex answers over the socket must equal the local
     * read: row count, group counts, version, index state, column count and column position.
     */
    @Test
    public void tableFactsComeFromTheSlave() {
        assertEquals(local.getRowCount(), remote.getRowCount());
        assertArrayEquals(local.getGroupCount(), remote.getGroupCount());
        assertEquals(local.getTableVersion(), remote.getTableVersion());
        assertEquals(local.hasNoIndex(), remote.hasNoIndex());
        assertEquals(local.getColumn().length, remote.getColumn().length);
        assertEquals(local.getColumnIndex("AMOUNT"), remote.getColumnIndex("AMOUNT"));
    }

    @Test
    public void rowsAndCellsComeFromTheSlave() {
        int amount = local.getColumnIndex("AMOUNT");
        int customer = local.getColumnIndex("CUSTOMER_ID");
        // Every row is compared through both getRow forms: several columns of one row, and one
        // cell given by column then row.
        for (int row = 0; row < local.getRowCount(); row++) {
            assertArrayEquals(local.getRow(row, new int[]{customer, amount}), remote.getRow(row, new int[]{customer, amount}));
            assertEquals(local.getRow(amount, row), remote.getRow(amount, row));
        }
    }

    @Test
    public void groupsIndicesAndSummariesComeFromTheSlave() {
        int customer = local.getColumnIndex("CUSTOMER_ID");
        int amount = local.getColumnIndex("AMOUNT");
        // Groups ORDERS by CUSTOMER_ID with an empty relation path, so the grouping stays on
        // ORDERS itself.
        CubeIndexGetter l = (CubeIndexGetter) local.loadGroup(new BITableRelation[0], customer);
        CubeIndexGetter r = (CubeIndexGetter) remote.loadGroup(new BITableRelation[0], customer);
        assertEquals(l.size(), r.size());
        for (int i = 0; i < l.size(); i++) {
            assertEquals(l.getKey(i), r.getKey(i));
            // Each group's key and row set must match, and the SUM, MAX and MIN of AMOUNT over
            // that row set.
            assertEquals(l.getGroupValueIndex(i), r.getGroupValueIndex(i));
            GroupValueIndex gvi = l.getGroupValueIndex(i);
            // The local row set is passed to the remote index, so these summaries also depend on a
            // row set being sent across the socket.
            assertEquals(local.getSUMValue(gvi, amount), remote.getSUMValue(gvi, amount));
            assertEquals(local.getMAXValue(gvi, amount), remote.getMAXValue(gvi, amount));
            assertEquals(local.getMINValue(gvi, amount), remote.getMINValue(gvi, amount));
        }
        // Row indices are compared for the first group's key only.
        Object[] keys = new Object[]{l.getKey(0)};
        assertEquals(Arrays.asList(local.getIndices(customer, keys)), Arrays.asList(remote.getIndices(customer, keys)));
        NumberGroup.GroupInfo[] infos = {NumberGroup.GroupInfo.createGroupInfo(0, true, 100, false)};
        Map<String, GroupValueIndex> map = remote.createGroupedMap(new BITableRelation[0], amount, infos, local.getRowCount());
        // Both grouped maps of AMOUNT, built with the same group info, must be equal key by key.
        assertEquals(local.createGroupedMap(new BITableRelation[0], amount, infos, local.getRowCount()), map);
        // a date column's group comes whole
        int date = local.getColumnIndex("ORDER_DATE");
        // Only the class is compared: the remote read must produce the same kind of group object
        // as the local one.
        assertEquals(local.loadGroup(new BITableRelation[0], date).getClass(), remote.loadGroup(new BITableRelation[0], date).getClass());
    }

    @Test
    public void generatingReadsUseTheTableOnTheSlave() {
        // Differs from remote only in the leading true. Its reads must still reach the slave's
        // table and equal the local ones.
        ClusterTableIndex generating = new ClusterTableIndex(true, NODE, "demo", "PUBLIC", "ORDERS", null);
        assertEquals(local.getRowCount(), generating.getRowCount());
        assertEquals(local.getRow(0, 1), generating.getRow(0, 1));
    }

    @Test
    public void aFileIsCopiedFromTheSlave() throws Exception {
        // The VERSION file in the ORDERS cube folder.
        File src = new File(local.getCurrentPath(), TableIndex.VERSION);
        // The destination lies in a fresh folder, so it can never be the source file itself.
        File dest = new File(Files.createTempDirectory("copy").toFile(), src.getName());
        BIClusterUtils.copyFileFromSlave(src, dest, NODE);
        // The copy must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dest.toPath()));
        // a file the slave does not have is no empty copy
        assertThrows(RuntimeException.class, () -> BIClusterUtils.copyFileFromSlave(new File(src.getParentFile(), "none"), dest, NODE));
    }

    @Test
    public void theMasterGivesConnectionAndServerDataSet() throws Exception {
        // A connection handed out by the master for demo; ORDERS in it holds four rows.
        Connection conn = BIClusterUtils.getMasterConnection("demo").createConnection();
        try {
            ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM ORDERS");
            rs.next();
            assertEquals(4, rs.getInt(1));
        } finally {
            conn.close();
        }
        // A table data name the master serves as a DBTableData. An unknown name gives null.
        String name = "__bi_translated_table_names__";
        assertTrue(BIClusterUtils.getMasterTableData(name) instanceof DBTableData);
        // A cluster data source built on the same name resolves through the master to the same
        // kind of table data.
        assertTrue(new BIClusterTableDataSource("服务器数据集", null, name, null).getServerTableData() instanceof DBTableData);
        assertNull(BIClusterUtils.getMasterTableData("none"));
    }

    @Test
    public void theMasterGivesRelationsAndKeys() {
        // GROUPED is in no package and exists only through the field group relation pushed here.
        BITableKey grouped = new BITableKey("demo", "PUBLIC", "GROUPED", null);
        BIConnectionManager.getInstance().getFieldRelation().pushFieldGroupRelationsInATable("demo", "PUBLIC", "GROUPED", null,
                new BIFieldGroupRelation[]{new BIFieldGroupRelation("demo", "PUBLIC", "GROUPED", "CITY_GROUP", "CITY")});
        // The group relation pushed on this node is read back through the master.
        assertEquals("CITY_GROUP", BIClusterUtils.getMasterGroupRelation(grouped)[0].getTargetFieldName());
        // When none are set, formula relations come back as an empty array and union relations as
        // null.
        assertEquals(0, BIClusterUtils.getMasterFormulaRelation(grouped).length);
        assertNull(BIClusterUtils.getMasterUnionRelation(grouped));
        Iterator<BITableRelation> it = BIClusterUtils.getImportConnectionIterator(CUSTOMER);
        assertEquals("ORDERS", it.next().getForeignKey().getTableName());
        assertFalse(it.hasNext());
        assertTrue(BIClusterUtils.isPrimayKey(column(CUSTOMER, "ID")));
        assertFalse(BIClusterUtils.isPrimayKey(column(ORDERS, "CUSTOMER_ID")));
        assertTrue(BIClusterUtils.isForeignKey(column(ORDERS, "CUSTOMER_ID")));
        // ORDERS, which is in package p, is contained. GROUPED, known only through a field group
        // relation, is not.
        assertTrue(BIClusterUtils.containsTable(ORDERS));
        assertFalse(BIClusterUtils.containsTable(grouped));
    }

    @Test
    public void theMasterKeepsHoldersStatusesAndMessages() throws Exception {
        BITableKey table = new BITableKey("demo", "PUBLIC", "ELSEWHERE", null);
        // NET+9 runs no server; registering and looking up a holder happens on the master alone.
        BIClusterUtils.registTable(table, NET + "9");
        assertEquals(NET + "9", BIClusterUtils.getTableIPFromMaster(table));
        BIClusterUtils.tellMasterSlaveStatusChange(NET + "9", BIClusterStatusManager.SLAVE_FINISHED);
        // Waits on the status that the call just above sent to the master.
        BIClusterStatusManager.getInstance().waitSlaveStatus(NET + "9", BIClusterStatusManager.SLAVE_FINISHED);
        // The message is only sent, with nothing to check but that no exception is thrown.
        BIClusterUtils.tellMasterMsg("message");
    }

    @Test
    public void theSlaveAnswersTestStatusReleaseAndTempFolderDelete() {
        // NODE answers because its own server is running.
        assertTrue(BIClusterUtils.testSlave(NODE));
        // The temp folder beside the cube base path, created here so the slave has something to
        // delete.
        File temp = new File(CubeUtils.createBasePath() + "_temp");
        temp.mkdirs();
        BIClusterUtils.deleteSlaveTempFolder(NODE);
        assertFalse(temp.exists());
        BIClusterUtils.changeSlaveStatus(NODE, (byte) 0);
        // Status 0, set through the slave, shows up in the local loader.
        assertEquals(0, CubeIndexLoader.getInstance().getTableStatus());
        // 2 is the status the loader has after a build, as ClusterBuildTest checks, so later tests
        // see that state again.
        BIClusterUtils.changeSlaveStatus(NODE, (byte) 2);
        BIClusterUtils.releaseSlaveIndex(NODE);
        // the slave opens the released table again for the next read
        assertEquals(local.getRow(1, 0), remote.getRow(1, 0));
    }

    /**
     * Error answers arrive as null returns or RuntimeExceptions in the tests below.
     */
    @Test
    public void errorPaths() {
        // an unknown cmd gets no answer
        BISocketClient client = new BISocketClient(SocketMasterService.OP, (byte) 0x7f, NODE);
        try {
            // Any I/O failure while sending is rethrown unchecked and fails the test.
            client.writeObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A null return, not an exception, is what the client sees when no command answers.
        assertNull(client.getReturnObject());
        // a param of a class that no command sends is not read
        client = new BISocketClient(SocketSlaveService.OP, BIClusterTestSlaveAction.CMD, NODE);
        // An ArrayList param, which the slave's test action does not read, so nothing comes back.
        client.addParam(new ArrayList<String>());
        try {
            client.writeObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        assertNull(client.getReturnObject());
        // a slave that does not answer is left out, and its tables cannot be read
        assertFalse(BIClusterUtils.testSlave(NET + "3"));
        BITableKey lost = new BITableKey("demo", "PUBLIC", "LOST", null);
        // LOST gets a holder that cannot be reached: the loader returns null for it, while both
        // kinds of group map throw.
        BIClusterUtils.registTable(lost, NET + "3");
        assertNull(ClusterCubeReadingTableIndexLoader.getInstance().getTableIndex(lost));
        assertThrows(RuntimeException.class, () -> new ClusterNumberReadGroupMap(false, lost, new BITableRelation[0], 0));
        assertThrows(RuntimeException.class, () -> new ClusterStringReadGroupMap(false, lost, new BITableRelation[0], 1));
        // a table no slave holds
        BITableKey none = new BITableKey("demo", "PUBLIC", "NONE", null);
        // NONE was never registered or built, so it has no holder, no index, and checkVersion
        // answers false.
        assertNull(BIClusterUtils.getTableIPFromMaster(none));
        BITableIndex index = ClusterCubeReadingTableIndexLoader.getInstance().getTableIndex(none);
        assertNull(index);
        assertFalse(CubeManager.getCubeManager().checkVersion(true, "none", "demo", "PUBLIC", "NONE", null));
    }
}
