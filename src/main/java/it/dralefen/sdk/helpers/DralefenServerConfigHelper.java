/*
 * Process-wide holder for a server config and an environment that callers set and read, both null
 * until set and again after resetToDefault. Only getInstance is synchronized, so concurrent first
 * calls still yield one instance; reads and writes of the two fields have no locking.
 */
package it.dralefen.sdk.helpers;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenEnvironment;
import it.dralefen.sdk.DralefenServerConfig;

public final class DralefenServerConfigHelper {
    private static DralefenServerConfigHelper sInstance;

    private DralefenServerConfig serverConfig;
    private DralefenEnvironment environment;

    /**
     * Lazily creates the single instance on first call and returns that same object on every later
     * call.
     */
    public static synchronized DralefenServerConfigHelper getInstance() {
        if (sInstance == null) sInstance = new DralefenServerConfigHelper();
        return sInstance;
    }

    private DralefenServerConfigHelper() {}

    @Nullable
    public DralefenServerConfig getServerConfig() {
        return serverConfig;
    }

    public void setServerConfig(@Nullable DralefenServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    @Nullable
    public DralefenEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(@Nullable DralefenEnvironment environment) {
        this.environment = environment;
    }

    public void resetToDefault(){
        environment = null;
        serverConfig = null;
    }
}
