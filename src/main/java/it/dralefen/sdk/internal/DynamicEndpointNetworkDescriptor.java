/*
 * Adds nothing to BaseNetworkDescriptor beyond a private constructor; the static get factory
 * passes the config manager and an optional server config straight through and returns a new
 * instance on each call.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenServerConfig;
import it.dralefen.sdk.internal.config.ConfigManager;

public class DynamicEndpointNetworkDescriptor extends BaseNetworkDescriptor {

    private DynamicEndpointNetworkDescriptor(ConfigManager configManager,
                                             @Nullable DralefenServerConfig config) {
        super(configManager, config);
    }

    public static DynamicEndpointNetworkDescriptor get(ConfigManager configManager,
                                                             @Nullable DralefenServerConfig config) {
        return new DynamicEndpointNetworkDescriptor(configManager, config);
    }

}
