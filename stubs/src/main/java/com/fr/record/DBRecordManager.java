// Stands in for the reporting platform's record manager: owns the record timer, which the engine
// module cancels when it stops.
package com.fr.record;

import java.util.Timer;

public class DBRecordManager {

    public static Timer DB_RECORD_MANAGER_TIMER = new Timer("db-record", true);
}
