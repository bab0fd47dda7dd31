// Stands in for the reporting platform's repository of one request: its session and the
// resolution the page is written for.
package com.fr.web.core;

import com.fr.stable.web.Repository;

import javax.servlet.http.HttpServletRequest;

public class ReportRepositoryDeal implements Repository {
    private SessionIDInfor sessionIDInfor;
    private int resolution;

    public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
        this.sessionIDInfor = sessionIDInfor;
        this.resolution = resolution;
    }

    public SessionIDInfor getSessionIDInfor() {
        return sessionIDInfor;
    }

    public int getResolution() {
        return resolution;
    }
}
