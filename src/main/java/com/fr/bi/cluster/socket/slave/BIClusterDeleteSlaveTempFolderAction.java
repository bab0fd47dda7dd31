/*
 * Slave-side handler that deletes the folder at the cube base path plus a _temp suffix, then
 * replies with the null marker to complete the master's deleteSlaveTempFolder request.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.io.CubeUtils;

import java.io.File;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 删除从机生成中的临时文件夹
 */
public class BIClusterDeleteSlaveTempFolderAction implements SocketAction {

    public static final byte CMD = 0x0e;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] args) {
        CubeUtils.deleteFolder(new File(CubeUtils.createBasePath() + "_temp"));
        BIClusterUtils.writeNull(oos);
    }
}
