/*
 * Answers command 7 by fetching table data by name from the datasource manager and writing it back
 * to the requester.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.file.DatasourceManager;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 获取连接中的表数据
 */
public class BIClusterGetTableDataAction implements SocketAction {
    public static final byte CMD = 7;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] params) {
        // params[0] must be the table name String, or the index or cast fails before any reply.
        String tableName = (String) params[0];
        BIClusterUtils.writeObject(DatasourceManager.getInstance().getTableData(tableName), oos);
    }
}
