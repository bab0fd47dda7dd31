package com.fr.bi;

import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.socket.BISocketServer;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.web.services.BIService;
import com.fr.report.module.EngineModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.core.Service;

/**
 * The BI module: the engine module with the BI web services appended to its own.
 */
public class BIModule extends EngineModule {

    public Service[] service4Register() {
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new BIService()
        });
    }

    /**
     * Starts the cube manager (on the schedule the business packages keep) and, in cluster mode,
     * the cluster's socket server.
     */
    public void startFinish() {
        CubeManager.getCubeManager();
        if (BIClusterManager.getInstance().useCluster()) {
            BISocketServer.start();
        }
    }
}
