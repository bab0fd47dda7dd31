package com.fr.bi.fs;

import com.fr.json.JSONObject;

import java.util.Date;

/**
 * A BI report saved by a user: its id, owner, name, the path of its file in the owner's BI
 * folder, and when it was last saved.
 */
public class BIReportNode {
    private long id;
    private long userId;
    private String reportName;
    private String path;
    private Date lastModifyTime;

    public BIReportNode(long id, long userId, String reportName, String path, Date lastModifyTime) {
        this.id = id;
        this.userId = userId;
        this.reportName = reportName;
        this.path = path;
        this.lastModifyTime = lastModifyTime;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getReportName() {
        return reportName;
    }

    public String getPath() {
        return path;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public JSONObject createJSONConfig() throws Exception {
        return new JSONObject().put("id", id).put("userId", userId).put("text", reportName)
                .put("lastModifyTime", lastModifyTime.getTime());
    }
}
