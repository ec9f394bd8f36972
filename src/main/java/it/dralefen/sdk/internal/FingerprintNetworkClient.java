package it.dralefen.sdk.internal;

import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.util.Logging;

public class FingerprintNetworkClient extends BaseNetworkClient {

    private static final String TAG = "Dralefen" + ".Net";

    public FingerprintNetworkClient(FingerprintNetworkDescriptor networkDescriptor,
                                    ConfigManager configManager) {
        super(networkDescriptor, configManager);
    }

    /**
     * This is the wrapped call to delete the specified user
     *
     * @param userId the id of the user to delete
     * @return true if the user was deleted
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public boolean deleteUser(String userId) {
        // Stays -1 if building the path or the request throws. Exceptions never leave this method.
        int responseCode = -1;
        try {
            // The constructor only accepts a FingerprintNetworkDescriptor, which this cast relies
            // on.
            String path = ((FingerprintNetworkDescriptor) descriptor).getFingerprintEndpoint(userId);
            responseCode = delete(buildRequestUrl(path));
            Logging.getInstance().d(TAG, "deleteUser: responseCode = " + responseCode);
        } catch (Exception e) {
            Logging.getInstance().e(TAG, "deleteUser: exception", e);
        }
        return isSuccess(responseCode);
    }

}
