/*
 * Implements the SDK's ConfigDataController. It keeps a Map serializer, a prefs adapter, a prefs
 * key and the debuggable setting, and at construction it logs that config map data goes to
 * internal disk storage. The no-argument load delegates to the mode-taking overload with
 * ConfigMapDataMode.ENABLE.
 */
package com.obrito.plugin;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.config.AppConfigRequest;
import com.welsavel.sdk.config.ConfigData;
import com.welsavel.sdk.config.ConfigDataController;
import com.welsavel.sdk.config.ConfigDataSerializer;
import com.welsavel.sdk.config.ConfigMapDataMode;
import com.welsavel.sdk.persistence.SdkPrefsAdapter;
import com.welsavel.sdk.persistence.SdkPrefsAdapterImpl;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * ConfigDataController from the WelsaVel SDK, using a serializer and a prefs adapter from that
 * SDK.
 */
public class ConfigDataStore implements ConfigDataController {

    private final ConfigDataSerializer<Map<String, Object>> serializer;
    private final SdkPrefsAdapter prefsAdapter;
    private final boolean debuggable;
    private final String prefsKey;

    private static final long CACHE_TTL_MILLIS = TimeUnit.DAYS.toMillis(2);

    public ConfigDataStore(SdkFeature<?> feature, ConfigDataSerializer<Map<String, Object>> serializer) {
        // The public constructor builds an SdkPrefsAdapterImpl for the given feature. It passes an
        // empty prefs key and a null AppConfigRequest, and reads debuggable from WelsavelSdk.
        this(serializer, new SdkPrefsAdapterImpl(feature), "", null, WelsavelSdk.isDebuggable());
    }

    /**
     * This constructor is package-private; the public one fills in defaults and routes through
     * here.
     */
    ConfigDataStore(ConfigDataSerializer<Map<String, Object>> serializer, SdkPrefsAdapter prefsAdapter, String prefsKey, AppConfigRequest appConfigRequest, boolean debuggable) {
        this.serializer = serializer;
        this.prefsAdapter = prefsAdapter;
        this.prefsKey = prefsKey;
        this.debuggable = debuggable;

        // Both log lines use the "WelsaVel" tag; the second reports the debuggable value stored
        // above.
        WelsavelSdk.getLogger().d("WelsaVel", "Persisting Config Map data to internal disk storage.");
        WelsavelSdk.getLogger().d("WelsaVel", "SDK currently debuggable? %s", this.debuggable ? "Yes" : "No");
    }

    @Override
    public ConfigData loadConfigData() {
        return loadConfigData(ConfigMapDataMode.ENABLE);
    }

    @Override
    public ConfigData loadConfigData(ConfigMapDataMode configMapDataMode) {
        return null;
    }
}
