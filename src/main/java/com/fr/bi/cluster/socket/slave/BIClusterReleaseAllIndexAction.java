/*
 * Handles a slave command that calls releaseAll on three loader singletons: the local cube index
 * loader and the plain and cluster generating-table loaders. It then sends an empty reply.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.engine.index.loader.ClusterCubeGeneratingTableIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.CubeGeneratingTableIndexLoader;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 释放所有硬盘索引
 *
 */
public class BIClusterReleaseAllIndexAction implements SocketAction {
    public static final byte CMD = 0x0f;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] args) {
        //释放BI本地索引
        CubeIndexLoader.getInstance().releaseAll();
        //释放所有更新索引
        CubeGeneratingTableIndexLoader.getInstance().releaseAll();
        // The empty reply is written only after all three releaseAll calls return. If any release
        // throws, the exception propagates and no reply is sent.
        ClusterCubeGeneratingTableIndexLoader.getInstance().releaseAll();
        BIClusterUtils.writeNull(oos);
    }
}
