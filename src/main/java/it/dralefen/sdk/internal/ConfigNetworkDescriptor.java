/*
 * Registers the config endpoint template under a key and fills its account and space placeholders
 * from the config manager.
 */
package it.dralefen.sdk.internal;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

class ConfigNetworkDescriptor extends BaseNetworkDescriptor {

    ConfigNetworkDescriptor(Map<String, String> keyEndpointMap) {
        super(keyEndpointMap);
    }

    static ConfigNetworkDescriptor create() {
        Map<String, String> keyEndpointMap = new HashMap<>();
        keyEndpointMap.put("KEY_ENDPOINT_CONFIG", "/accounts/{account_id}/spaces/{space_id}/sdk/config/");
        return new ConfigNetworkDescriptor(keyEndpointMap);
    }

    String getConfigEndpoint() {
        String endpoint = null;
        String endpointTemplate = getEndpoint("KEY_ENDPOINT_CONFIG");
        if (!TextUtils.isEmpty(endpointTemplate)) {
            // For account a1 and space s9 this yields /accounts/a1/spaces/s9/sdk/config/. Both ids
            // must be non-null, since String.replace throws NullPointerException on a null
            // replacement; an empty template gives null.
            endpoint = endpointTemplate.replace("{account_id}", configManager.getAccountId())
                    .replace("{space_id}", configManager.getSpaceId());
        }
        logger.d("Acme.Net", "getConfigEndpoint: " + endpoint);
        return endpoint;
    }

}
