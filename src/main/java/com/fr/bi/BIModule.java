package com.fr.bi;

import com.fr.report.module.EngineModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.core.Service;

/**
 * The BI module: the engine module with the BI web services appended to its own.
 */
public class BIModule extends EngineModule {

    public Service[] service4Register() {
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
        });
    }
}
