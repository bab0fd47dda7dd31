/*
 * Handles command 34 by replacing the slave's base cube folder with its "_temp" sibling,
 * synchronously on the calling thread. All loaded indexes are released first. When the temp folder
 * exists, the current folder is deleted if asked, the temp folder is moved into its place, and the
 * master gets a message plus SLAVE_FINISHED. Without a temp folder, only the null reply is
 * written.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.BIClusterStatusManager;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;

import java.io.File;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 运行中直接把生成文件夹改为运行中
 */
public class BISlaveRenameToCurrentDirectAction implements SocketAction{
    public static final byte CMD = 34;

    @Override
    public byte getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(final ObjectOutputStream oos, Serializable[] data) {
        boolean deleteCurrent = (Boolean)data[0];
        // Done before any folder is touched, so indexes loaded from the current folder are dropped
        // before it is deleted or replaced.
        CubeIndexLoader.getInstance().releaseAll();
        String rootPath = CubeUtils.createBasePath();
        // For example, a base path ending in "cube" gives a temp path ending in "cube_temp".
        String tempPath = rootPath + "_temp";
        File file = new File(tempPath);
        if(file.exists()){
            try {
                // When the flag is false, the current folder stays in place, and the move meets an
                // existing target.
                if (deleteCurrent){
                    CubeUtils.deleteFolder(new File(rootPath));
                }
                CubeUtils.moveFile(tempPath, rootPath);
                BIClusterUtils.tellMasterMsg(BIClusterManager.getInstance().getCurrentIP()+"替换完成");
            } catch (Exception e) {
                BIClusterUtils.tellMasterMsg(BIClusterManager.getInstance().getCurrentIP()+"替换失败");
                e.printStackTrace();
            } finally {
                // This sits inside the exists branch, so no status change is sent when there was
                // nothing to move.
                BIClusterUtils.tellMasterSlaveStatusChange(BIClusterManager.getInstance().getCurrentIP(), BIClusterStatusManager.SLAVE_FINISHED);
            }
        }

        // Written only after the move and the messages, unlike the generate commands that reply
        // before their work ends.
        BIClusterUtils.writeNull(oos);
    }
}
