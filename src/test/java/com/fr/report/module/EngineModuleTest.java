/*
 * Checks that stopping the engine module cancels four static platform timers. Scheduling on a
 * cancelled java.util.Timer throws IllegalStateException, so the test uses that exception as proof
 * that each timer was cancelled. It then puts live timers back so later tests still have working
 * ones.
 */
package com.fr.report.module;

import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.record.DBRecordManager;
import com.fr.web.core.A.XC;
import com.fr.web.core.A.r;
import org.junit.jupiter.api.Test;

import java.util.Timer;
import java.util.TimerTask;

import static org.junit.jupiter.api.Assertions.assertThrows;

class EngineModuleTest {
    @Test
    void stopCancelsThePlatformTimers() {
        // The existing sweeper timer is saved and replaced with a fresh one, so the stop cancels
        // the replacement and the original can be restored unchanged.
        Timer sweeper = r.G;
        r.G = new Timer(true);
        Timer[] timers = {r.G, XC.Ò, DBRecordManager.DB_RECORD_MANAGER_TIMER, PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER};
        try {
            new EngineModule().stop();
            for (final Timer timer : timers) {
                // The task is never run. The schedule call is made only to see whether it throws.
                assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
                    public void run() {
                    }
                }, 1000L));
            }
        } finally {
            // A cancelled Timer cannot be reused, so every static timer that was stopped gets a
            // new daemon Timer.
            r.G = sweeper;
            XC.Ò = new Timer(true);
            DBRecordManager.DB_RECORD_MANAGER_TIMER = new Timer(true);
            PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER = new Timer(true);
        }
    }
}
