package com.fr.bi.cluster;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.engine.index.loader.ClusterTableIndex;
import com.fr.bi.cluster.socket.BISocketServer;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeIndexGetter;
import com.fr.bi.cube.engine.index.loader.BIAbstractTableIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.report.detail.DetailExecutor;
import org.junit.jupiter.api.Test;

import java.io.File;

import static com.fr.bi.cluster.ClusterCommandTest.CUSTOMER;
import static com.fr.bi.cluster.ClusterCommandTest.NET;
import static com.fr.bi.cluster.ClusterCommandTest.NODE;
import static com.fr.bi.cluster.ClusterCommandTest.ORDERS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A cluster build with the master (this JVM, x.1, also its own slave) and a slave started as its own
 * server (x.2) from its own env folder; the third slave of the settings (x.3) does not answer and gets
 * no table. The two tables go to the two nodes that answer, so their relation is between nodes.
 */
public class ClusterBuildTest {

    @Test
    public void theSlaveBuildsThePackageAndTheMasterReadsIt() throws Exception {
        File slaveEnv = ClusterCommandTest.createEnv(NET + "2", NODE);
        Process slave = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-opens", "java.base/java.nio=ALL-UNNAMED", "--add-opens", "java.base/jdk.internal.ref=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), "com.fr.start.Launcher", slaveEnv.getPath(), "0")
                .redirectErrorStream(true).redirectOutput(new File(slaveEnv, "slave.log")).start();
        try {
            FRContext.setCurrentEnv(new Env(ClusterCommandTest.createEnv(NODE, NODE, NODE, NET + "2", NET + "3").getPath()));
            ClusterCommandTest.configure();
            BISocketServer.start();
            for (int i = 0; i < 600 && !BIClusterUtils.testSlave(NET + "2"); i++) {
                Thread.sleep(100);
            }
            CubeManager.getCubeManager().generateCubes();
            assertEquals(2, CubeIndexLoader.getInstance().getTableStatus());
            assertEquals(NET + "2", BIClusterUtils.getTableIPFromMaster(ORDERS));
            assertEquals(NODE, BIClusterUtils.getTableIPFromMaster(CUSTOMER));
            assertTrue(CubeManager.getCubeManager().checkVersion(true, "", "demo", "PUBLIC", "ORDERS", null));
            BITableIndex orders = CubeIndexLoader.getInstance().getTableIndex(ORDERS);
            assertTrue(orders instanceof ClusterTableIndex);
            assertEquals(4, orders.getRowCount());
            int customer = ((ClusterTableIndex) orders).getColumnIndex("CUSTOMER_ID");
            int amount = ((ClusterTableIndex) orders).getColumnIndex("AMOUNT");
            assertEquals(3, ((CubeIndexGetter) orders.loadGroup(new BITableRelation[0], customer)).size());
            // the customers' names over the order rows, through the link the master built to the slave's table
            BITableIndex customers = CubeIndexLoader.getInstance().getTableIndex(CUSTOMER);
            BITableRelation[] toOrders = {new BITableRelation("demo", "PUBLIC", "CUSTOMER", null, "ID", "demo", "PUBLIC", "ORDERS", null, "CUSTOMER_ID")};
            CubeIndexGetter names = (CubeIndexGetter) customers.loadGroup(toOrders, ((BIAbstractTableIndex) customers).getColumnIndex("NAME"));
            assertEquals("Acme", names.getKey(0));
            assertEquals(165.75, orders.getSUMValue(names.getGroupValueIndex(0), amount), 1e-9);
            // a detail list's row mapping along the relation: Acme's customer row to its orders on the slave
            GroupValueIndex acme = ((CubeIndexGetter) customers.loadGroup(new BITableRelation[0], ((BIAbstractTableIndex) customers).getColumnIndex("NAME"))).getGroupValueIndex(0);
            GroupValueIndex acmeOrders = DetailExecutor.createDirectTableConnection(toOrders).getConnectionIndex(acme);
            assertTrue(acmeOrders.isOneAt(0) && acmeOrders.isOneAt(2) && acmeOrders.get1PositionCount() == 2);
        } finally {
            slave.destroy();
            slave.waitFor();
        }
    }
}
