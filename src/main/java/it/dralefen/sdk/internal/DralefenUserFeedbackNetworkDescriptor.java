/*
 * Supplies the feedback endpoint path for the network client, filling in the account and space ids
 * from ConfigManager at lookup time. The static get() builds a map holding the single feedback
 * endpoint template. It passes that map to BaseNetworkDescriptor along with the optional server
 * config.
 */
package it.dralefen.sdk.internal;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenServerConfig;
import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.util.Logging;

import java.util.HashMap;
import java.util.Map;

public class DralefenUserFeedbackNetworkDescriptor extends BaseNetworkDescriptor {

    /**
     * Template whose braced placeholders are substituted in getUserFeedbackEndpoint, not when the
     * map is built.
     */
    private static final String ENDPOINT_USER_FEEDBACK = "/accounts/{account_id}/spaces/{space_id}/services/provide-feedback";
    private static final String KEY_ENDPOINT_USER_FEEDBACK = "KEY_ENDPOINT_USER_FEEDBACK";

    private static final String PATH_KEY_ACCOUNT_ID = "{account_id}";
    private static final String PATH_KEY_SPACE_ID = "{space_id}";

    private static final String TAG = "Dralefen.Net";

    DralefenUserFeedbackNetworkDescriptor(ConfigManager configManager, Map<String, String> serverEndpoints, @Nullable DralefenServerConfig serverConfig) {
        super(configManager, serverEndpoints, serverConfig);
    }

    public static DralefenUserFeedbackNetworkDescriptor get(ConfigManager configManager, @Nullable DralefenServerConfig serverConfig) {
        final Map<String, String> endpointMap = new HashMap<>();
        endpointMap.put(
                KEY_ENDPOINT_USER_FEEDBACK,
                ENDPOINT_USER_FEEDBACK
        );

        return new DralefenUserFeedbackNetworkDescriptor(configManager, endpointMap, serverConfig);
    }

    String getUserFeedbackEndpoint() {
        String path = null;
        String endpoint = getEndpoint(KEY_ENDPOINT_USER_FEEDBACK);
        // When getEndpoint returns null or an empty string, no substitution happens and the method
        // returns null.
        if (!TextUtils.isEmpty(endpoint)) {
            // replace swaps every occurrence. For example, account "a1" and space "s2" give
            // "/accounts/a1/spaces/s2/services/provide-feedback".
            path = endpoint.replace(PATH_KEY_ACCOUNT_ID, configManager.getAccountId());
            path = path.replace(PATH_KEY_SPACE_ID, configManager.getSpaceId());
        }

        Logging.getInstance().d(TAG, "getUserFeedbackEndpoint: " + path);
        return path;
    }

}
