/*
 * Holds a static shared instance plus a dependency injector built from the given module. The
 * configManager and serverConfig fields are never assigned by the constructor. They must be filled
 * by injection before the client setters are called. initialize resets the config manager when
 * present, then overwrites serverConfig with the argument.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenServerConfig;
import it.dralefen.sdk.internal.config.Config;
import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.di.DralefenInject;
import it.dralefen.sdk.internal.di.DralefenInjector;
import it.dralefen.sdk.internal.modules.BaseInjectionModule;

public class DralefenContext {

    static private DralefenContext shared;

    public static DralefenContext getShared() {
        return shared;
    }

    public static void setShared(DralefenContext newShared) {
        shared = newShared;
    }

    private DralefenInjector injector = null;

    @DralefenInject
    public ConfigManager configManager;

    @DralefenInject
    public DralefenServerConfig serverConfig;

    public DralefenContext(BaseInjectionModule module) {
        // Java asserts run only with assertions enabled; otherwise a null module reaches the
        // injector constructor.
        assert module != null;
        injector = new DralefenInjector(module);
    }

    public void initClientCredentials(String accountId, String apiKey, String spaceId) {
        // Without injection this field is null; the assert checks it only when assertions are on,
        // and initClientConfig and setAnalyticsEnabled dereference it unchecked.
        assert configManager != null;
        configManager.setAccountId(accountId);
        configManager.setApiKey(apiKey);
        configManager.setSpaceId(spaceId);
    }

    public void initClientConfig(Config config) {
        configManager.setConfig(config);
    }

    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        configManager.setAnalyticsEnabled(analyticsEnabled);
    }

    public void initialize(DralefenServerConfig dralefenServerConfig) {
        if (configManager != null) {
            configManager.reset();
        }
        // Replaces any injected server config, so later readers of this field see the value passed
        // here.
        this.serverConfig = dralefenServerConfig;
    }

    public DralefenInjector getInjector() {
        return injector;
    }
}
