/*
 * Handles command 5. It takes a BIDataColumn as the first parameter and writes back the connection
 * manager's isForeignKey answer for that column's database, schema, table, link and field name.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.data.BIDataColumn;

import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BIClusterGetIsForeignKeyFromMasterAction implements SocketAction {

    public static final byte CMD = 5;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] params) {
        // The column supplies all five arguments, so only params[0] is read; an empty array throws
        // an index error.
        BIDataColumn key = (BIDataColumn)params[0];
        BIClusterUtils.writeObject(BIConnectionManager.getInstance().isForeignKey(key.getDbName(),  key.getSchema(),  key.getTableName(),  key.getDBLink(),
                key.getFieldName()), oos);
    }
}
