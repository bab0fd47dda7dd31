/*
 * Defines the error-log detail data: START_TIME and END_TIME parameters, plus a SQL query over
 * fr_errrecord that reads tname, logtime, msg and trace for rows with a non-null msg, newest
 * first. The query's placeholders carry the same names as the two parameters.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 错误日志的详细信息数据.
 */
public class ErrorLogDetailTableData extends LogRecordDBTableData {

    /**
     * 參數.
     *
     * @return 參數 Parameter
     */
    protected Parameter[] getDefineParameters() {
        // Both defaults are read from the clock at the moment this method is called.
        return new Parameter[] {
                        new Parameter("START_TIME", (new Date())),
                        new Parameter("END_TIME", new Date())
                        };
    }
    
    /**
     * 查詢語句.
     *
     * @return String 
     */
    protected String getQuery() {
        StringBuffer sbsql = new StringBuffer();
        // The time window includes START_TIME and excludes END_TIME, and each placeholder sits
        // inside single quotes.
        sbsql.append("select ").append("tname")
            .append(", ").append("logtime")
            .append(", ").append("msg")
            .append(", ").append("trace").append(" ")
            .append("from ").append("fr_errrecord").append(" ")
            .append("where ").append("logtime").append(" >= '${").append("START_TIME")
            .append("}' and ").append("logtime").append(" < '${").append("END_TIME")
            .append("}' ")
            .append("and ").append("msg").append(" is not null ")
            .append(" order by ").append("logtime").append(" desc ;");
        
        return sbsql.toString();
    }
    
    protected boolean onlyDay() {
        return true;
    }
}
