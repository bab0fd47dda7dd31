// Stands in for the reporting platform's log record data set: runs the subclass's query over the
// log database (the H2 database "frlog" in the env folder), each ${NAME} of the query filled with
// the value of its define parameter. Dates are written as days when onlyDay() is true; the range
// then covers whole days, so END_TIME is taken up to the end of its day (the day after, exclusive).
package com.fr.report.log;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class LogRecordDBTableData implements TableData {

    protected abstract Parameter[] getDefineParameters();

    protected abstract String getQuery();

    protected abstract boolean onlyDay();

    public static Connection getLogDatabase() {
        return new Connection("org.h2.Driver", "jdbc:h2:" + new File(FRContext.getCurrentEnv().getPath(), "frlog").getAbsolutePath(), "sa", "");
    }

    public DataModel createDataModel(Calculator calculator) throws TableDataException {
        String sql = getQuery();
        Parameter[] parameters = getDefineParameters();
        for (int i = 0; i < parameters.length; i++) {
            Object value = parameters[i].getValue();
            if (value instanceof Date && onlyDay()) {
                long day = 24L * 3600 * 1000;
                value = new SimpleDateFormat("yyyy-MM-dd").format("END_TIME".equals(parameters[i].getName()) ? new Date(((Date) value).getTime() + day) : (Date) value);
            } else if (value instanceof Date) {
                value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            }
            sql = sql.replace("${" + parameters[i].getName() + "}", String.valueOf(value));
        }
        return new DBTableData(getLogDatabase(), sql).createDataModel(calculator);
    }
}
