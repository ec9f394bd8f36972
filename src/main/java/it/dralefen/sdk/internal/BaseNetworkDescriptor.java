/*
 * Describes where a client sends requests: it holds the ConfigManager, an optional server config
 * and an optional map from keys to endpoint paths. getEndpoint returns null when no map was given
 * or the key is absent. getBaseUrl uses the server config's forge base URL and falls back to
 * ServerConfigBuilder's default whenever that value is null or empty.
 */
package it.dralefen.sdk.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenServerConfig;
import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.util.Logging;

import java.util.Map;

public abstract class BaseNetworkDescriptor {

    private static final String TAG = "Dralefen.Net";

    protected final ConfigManager configManager;
    protected final DralefenServerConfig serverConfig;
    protected final Map<String,String> endpointsMap;

    protected BaseNetworkDescriptor(@NonNull ConfigManager configManager, @NonNull Map<String,String> endpointsMap, @Nullable DralefenServerConfig serverConfig) {
        assert(configManager != null);
        assert(endpointsMap != null);
        this.configManager = configManager;
        this.serverConfig = serverConfig;
        this.endpointsMap = endpointsMap;
    }

    /**
     * For descriptors with no endpoint map, so every getEndpoint call returns null.
     */
    protected BaseNetworkDescriptor(@NonNull ConfigManager configManager, @Nullable DralefenServerConfig serverConfig) {
        assert(configManager != null);
        this.configManager = configManager;
        this.serverConfig = serverConfig;
        this.endpointsMap = null;
    }

    private BaseNetworkDescriptor() {
        this.configManager = null;
        this.serverConfig = null;
        this.endpointsMap = null;
    }

    protected String getEndpoint(String key) {
        return (endpointsMap != null ? endpointsMap.get(key) : null);
    }

    String getBaseUrl() {
        String result = (serverConfig != null ? serverConfig.getForgeBaseHttpUrl() : null);

        // An empty configured URL is treated the same as a missing one, so the default base URL is
        // used.
        if (TextUtils.isEmpty(result)) {
            result = ServerConfigBuilder.getBaseUrl();
        }

        Logging.getInstance().d(TAG, "getBaseUrl: " + result);
        return result;
    }
}
