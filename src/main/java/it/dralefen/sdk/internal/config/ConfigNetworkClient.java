/*
 * Fetches the SDK configuration from the server. The descriptor supplies the path for the account
 * and space, the base class builds the URL and performs the GET, and ConfigDeserializer turns the
 * body into a Config.
 */
package it.dralefen.sdk.internal.config;

import it.dralefen.sdk.internal.BaseNetworkClient;
import it.dralefen.sdk.internal.NetworkResponse;
import it.dralefen.sdk.internal.util.Logging;

import java.net.URL;

public class ConfigNetworkClient extends BaseNetworkClient {

    private static final String TAG = "Dralefen.Net";

    public ConfigNetworkClient(ConfigNetworkDescriptor configNetworkDescriptor, ConfigManager configManager) {
        super(configNetworkDescriptor, configManager);
    }

    public NetworkResponse<Config> getConfig() {
        NetworkResponse<Config> networkResponse = null;
        try {
            String endpoint = ((ConfigNetworkDescriptor) descriptor).getConfigEndpoint();
            URL url = buildRequestUrl(endpoint);
            networkResponse = get(url, new ConfigDeserializer());
            Logging.getInstance().d(TAG, "getConfig: responseCode = " + networkResponse.getResponseCode());
        } catch (Exception ex) {
            Logging.getInstance().e(TAG, "getConfig: exception", ex);
        }

        return networkResponse;
    }
}
