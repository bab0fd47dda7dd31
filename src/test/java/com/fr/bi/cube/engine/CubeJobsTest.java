/*
 * Drives cube jobs through the web actions that the configuration and analysis pages call, running
 * each action with request parameters through the Http helper and reading its text reply. One test
 * starts a build from the package page while a status request waits on another thread, then polls
 * the loader and manager until the build settles before reading the log and field values. The
 * others check that a status change racing a waiter's registration still wakes it, and that the
 * update time sets a timer that a reloaded env keeps.
 */
package com.fr.bi.cube.engine;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.web.services.Http;
import com.fr.bi.web.services.conf.BICheckCubeStatusAction;
import com.fr.bi.web.services.conf.BIGetAndModifyCubeUpdateTimeAction;
import com.fr.bi.web.services.conf.BIGetCubeLogAction;
import com.fr.bi.web.services.conf.BIUpdateTablesInPackageAction;
import com.fr.bi.web.services.dezi.BIGetAccessableValuesOfAFieldAction;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.util.Calendar;

import static com.fr.bi.web.services.Http.run;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The cube jobs as the configuration and analysis pages ask for them.
 */
public class CubeJobsTest extends CubeTestBase {

    /**
     * A get_cube_status request, waiting for the next change of the cube status.
     */
    private static Thread waitStatus(final String[] answer) throws Exception {
        // The action's reply, or on failure the exception text, goes into answer[0] for the caller
        // to check after join.
        Thread t = new Thread() {
            public void run() {
                try {
                    answer[0] = Http.run(new BICheckCubeStatusAction());
                } catch (Exception e) {
                    answer[0] = e.toString();
                }
            }
        };
        t.start();
        // Spins until the request thread is WAITING, so the build started next is the change it
        // answers.
        while (t.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        return t;
    }

    @Test
    public void generateFromThePackagePageThenReadStatusLogAndValues() throws Exception {
        String[] answer = new String[1];
        Thread waiter = waitStatus(answer);
        assertEquals("ok", run(new BIUpdateTablesInPackageAction(), "option", "generate", "package_name", "pack"));
        waiter.join(10000);
        // The waiting status request must answer true once the build changes the status.
        assertEquals("true", answer[0]);
        // Waits up to about 30 seconds for table status 2, then until the manager stops
        // generating, so the log read next is complete.
        for (int i = 0; i < 300 && CubeIndexLoader.getInstance().getTableStatus() != 2; i++) {
            Thread.sleep(100);
        }
        while (CubeManager.getCubeManager().isCubeGenerating()) {
            Thread.sleep(20);
        }

        JSONObject log = new JSONObject(run(new BIGetCubeLogAction()));
        assertTrue(log.has("cube_end"));
        assertEquals(3, log.getJSONArray("tables").length());
        assertEquals(3, log.getJSONArray("connections").length());

        // With fromDBSource false, the values of SHOP's CODE must come back as N and S.
        JSONArray values = new JSONArray(run(new BIGetAccessableValuesOfAFieldAction(), "fromDBSource", "false",
                "field_ob", "{\"connection_name\":\"h2\",\"schema_name\":\"PUBLIC\",\"table_name\":\"SHOP\",\"field_name\":\"CODE\"}"));
        assertEquals("[\"N\",\"S\"]", values.toString());

        // the log is kept in the env folder
        FRContext.setCurrentEnv(new Env(env.getPath()));
        assertEquals(3, new JSONObject(run(new BIGetCubeLogAction())).getJSONArray("tables").length());
    }

    @Test
    public void statusChangeWhileTheWaiterRegistersDoesNotLoseTheNextChange() throws Exception {
        final CubeManager manager = (CubeManager) CubeManager.getCubeManager();
        final Object checker = new Object();
        Thread waiter = new Thread() {
            public void run() {
                manager.registerStatusCheck(checker);
            }
        };
        waiter.setDaemon(true);
        // While checker is held, the waiter stays BLOCKED on entering registerStatusCheck and
        // setStatue(1) runs then; it must still wake on the later setStatue(0).
        synchronized (checker) {
            waiter.start();
            reach(waiter, Thread.State.BLOCKED);
            manager.setStatue((byte) 1);
        }
        reach(waiter, Thread.State.WAITING);
        manager.setStatue((byte) 0);
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }

    @Test
    public void updateTimeSetsTheTimerAndSurvivesARestart() throws Exception {
        // value sets the hour and frequency the update frequency; the reply echoes hour 3.
        JSONObject jo = new JSONObject(run(new BIGetAndModifyCubeUpdateTimeAction(), "value", "3", "frequency", "2"));
        assertEquals(3, jo.getInt("hour"));
        assertScheduledAt(3);
        // A fresh Env on the same path reloads the configuration, which must restore frequency 2
        // and a timer for hour 3.
        FRContext.setCurrentEnv(new Env(env.getPath()));
        assertEquals(2, BIBusiPackManager.getInstance().getUpdateFrequency());
        assertScheduledAt(3);
    }

    /**
     * Checks that the manager holds a timer whose next generation time falls at the given hour and
     * lies in the future.
     */
    private static void assertScheduledAt(int hour) {
        SingleCubeManager manager = (SingleCubeManager) CubeManager.getCubeManager();
        assertNotNull(manager.timer);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(manager.nextGenerationTime);
        assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
        assertTrue(manager.nextGenerationTime > System.currentTimeMillis());
    }
}
