// Stands in for the reporting platform's session info: one web session's id, address, execution
// parameters and last access time; the session manager com.fr.web.core.A.r keeps them.
package com.fr.web.core;

import java.util.HashMap;
import java.util.Map;

import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.script.CalculatorProvider;

public abstract class SessionIDInfor {

    protected String sessionID;
    protected String remoteAddress;
    protected Map parameterMap4Execute;
    private volatile long lastTime = System.currentTimeMillis();

    public abstract String getWebTitle();

    public abstract void release();

    protected abstract Object resolveVariable(Object name, CalculatorProvider calculator);

    public abstract TableDataSource getTableDataSource();

    public abstract TemplateWorkBook getWorkBookDefine();

    public abstract FineBook getContextBook();

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public Map getParameterMap4Execute() {
        return parameterMap4Execute;
    }

    /**
     * The parameters a duration log records: a copy of the execution parameters.
     */
    public Map duarationParameters() {
        return parameterMap4Execute == null ? new HashMap() : new HashMap(parameterMap4Execute);
    }

    public void updateTime() {
        lastTime = System.currentTimeMillis();
    }

    public long getLastTime() {
        return lastTime;
    }
}
