// Stands in for the reporting platform's module base: what a module registers (services, weblet
// makers, client scripts) and its start and stop.
package com.fr.module;

import com.fr.base.FRContext;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;

public abstract class BaseModule {

    public void start() {
        FRContext.getLogger().info("start module " + getClass().getName());
    }

    public void stop() {
    }

    public boolean isNeedReleaseResource() {
        return false;
    }

    public Service[] service4Register() {
        return new Service[0];
    }

    public WebletCreator[] webletCreator4Register() {
        return new WebletCreator[0];
    }

    public String[] getFiles4WebClient() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public String[] getFiles4MobileWebClient() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }
}
