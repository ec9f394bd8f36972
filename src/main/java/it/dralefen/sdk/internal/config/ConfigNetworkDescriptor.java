/*
 * Holds the server path template for the config request and fills in the account and space ids
 * from the ConfigManager. The factories register the endpoint map, the base descriptor resolves a
 * key to its template, and getConfigEndpoint does the substitution.
 */
package it.dralefen.sdk.internal.config;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenServerConfig;
import it.dralefen.sdk.internal.BaseNetworkDescriptor;
import it.dralefen.sdk.internal.util.Logging;

import java.util.HashMap;
import java.util.Map;

public class ConfigNetworkDescriptor extends BaseNetworkDescriptor {

    private static final String TAG = "Dralefen.Net";

    private static final String KEY_ENDPOINT_CONFIG = "KEY_ENDPOINT_CONFIG";

    private static final String PATH_KEY_ACCOUNT_ID = "{account_id}";
    private static final String PATH_KEY_SPACE_ID = "{space_id}";

    /**
     * With account "a1" and space "s2", this template becomes
     * "/accounts/a1/spaces/s2/sdk/config/".
     */
    private static final String ENDPOINT_CONFIG = "/accounts/{account_id}/spaces/{space_id}/sdk/config/";

    ConfigNetworkDescriptor(ConfigManager configManager, Map<String, String> endpoints, @Nullable
            DralefenServerConfig serverConfig) {
        super(configManager, endpoints, serverConfig);
    }

    /**
     * dev and prod build identical descriptors from the same template.
     */
    public static ConfigNetworkDescriptor dev(ConfigManager configManager, @Nullable DralefenServerConfig serverConfig) {
        Map<String, String> endpoints = new HashMap<>();
        endpoints.put(KEY_ENDPOINT_CONFIG, ENDPOINT_CONFIG);
        return new ConfigNetworkDescriptor(configManager, endpoints, serverConfig);
    }

    public static ConfigNetworkDescriptor prod(ConfigManager configManager, @Nullable DralefenServerConfig serverConfig) {
        Map<String, String> endpoints = new HashMap<>();
        endpoints.put(KEY_ENDPOINT_CONFIG, ENDPOINT_CONFIG);
        return new ConfigNetworkDescriptor(configManager, endpoints, serverConfig);
    }

    /**
     * Returns null when no template is registered under the key or the template is empty, so the
     * caller gets no endpoint rather than an unfilled path. Otherwise every occurrence of each
     * placeholder is replaced with the manager's current ids.
     */
    String getConfigEndpoint() {
        String endpoint = getEndpoint(KEY_ENDPOINT_CONFIG);
        if (!TextUtils.isEmpty(endpoint)) {
            endpoint = endpoint.replace(PATH_KEY_ACCOUNT_ID, configManager.getAccountId());
            endpoint = endpoint.replace(PATH_KEY_SPACE_ID, configManager.getSpaceId());
        } else {
            endpoint = null;
        }

        Logging.getInstance().d(TAG, "getConfigEndpoint: " + endpoint);
        return endpoint;
    }
}
