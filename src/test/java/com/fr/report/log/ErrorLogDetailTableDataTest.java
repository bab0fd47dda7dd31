/*
 * Creates a fresh environment in a temporary directory, writes four rows straight into the error
 * log table of its log database, and checks which rows the error-log detail table data returns.
 * Only the rows dated today that have a message should come back, newest first.
 */
package com.fr.report.log;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.data.DataModel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class ErrorLogDetailTableDataTest {
    @TempDir
    Path env;

    @Test
    void todaysErrorsWithAMessageComeNewestFirst() throws Exception {
        // Each test run gets its own temporary directory, so the log database starts with no error
        // table.
        FRContext.setCurrentEnv(new Env(env.toString()));
        long now = System.currentTimeMillis();
        Connection conn = LogRecordDBTableData.getLogDatabase().createConnection();
        try {
            conn.createStatement().execute("create table fr_errrecord (tname varchar(100), logtime timestamp, msg varchar(100), trace varchar(100))");
            PreparedStatement ps = conn.prepareStatement("insert into fr_errrecord values (?, ?, ?, ?)");
            // Row a is one second old, b is current, c is current but has no message, and d is
            // three days old. Only a and b are expected back.
            Object[][] rows = {{"a.cpt", now - 1000, "older"}, {"b.cpt", now, "newer"}, {"c.cpt", now, null}, {"d.cpt", now - 3L * 24 * 3600 * 1000, "days ago"}};
            for (Object[] row : rows) {
                ps.setString(1, (String) row[0]);
                ps.setTimestamp(2, new Timestamp((Long) row[1]));
                ps.setString(3, (String) row[2]);
                ps.setString(4, "trace");
                ps.executeUpdate();
            }
        } finally {
            conn.close();
        }
        DataModel model = new ErrorLogDetailTableData().createDataModel(null);
        assertEquals(2, model.getRowCount());
        // Column 2 is filled from the message and column 0 from the template name, going by the
        // insert order. "newer" in row 0 puts b first.
        assertEquals("newer", model.getValueAt(0, 2));
        assertEquals("a.cpt", model.getValueAt(1, 0));
    }
}
