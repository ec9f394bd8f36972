/*
 * Fetches the SDK config over the network through the base client's performRequest, using
 * ConfigDeserializer to parse the body.
 */
package it.dralefen.sdk.internal;

class ConfigNetworkClient extends BaseNetworkClient {

    ConfigNetworkClient(ConfigNetworkDescriptor networkDescriptor) {
        super(networkDescriptor);
    }

    NetworkResponse<Config> fetchConfig() {
        // Stays null on any exception, including a null response whose getResponseCode call
        // throws, so callers get null instead of an exception.
        NetworkResponse<Config> networkResponse = null;
        try {
            ConfigDeserializer deserializer = new ConfigDeserializer();
            networkResponse = performRequest(buildUrl(((ConfigNetworkDescriptor) networkDescriptor).getConfigEndpoint()), deserializer);
            logger.d("Acme.Net", "getConfig: responseCode = " + networkResponse.getResponseCode());
        } catch (Exception e) {
            logger.e("Acme.Net", "getConfig: exception", e);
        }
        return networkResponse;
    }

}
