// Stands in for the reporting platform's context: the current env folder (set by the launcher, which
// tells the env-changed listeners) and the logger.
package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;

public class FRContext {

    private static Env currentEnv = new Env(System.getProperty("env.dir", "env"));

    public static Env getCurrentEnv() {
        return currentEnv;
    }

    public static void setCurrentEnv(Env env) {
        currentEnv = env;
        GeneralContext.fireEnvChanged();
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }
}
