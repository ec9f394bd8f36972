/*
 * Manages GDPR state for the SDK. Stored consent and whether the user needs GDPR handling live in
 * DralefenUserPreferences, the user id lives in FingerprintManager, and the privacy policy comes
 * from the current Config. Methods that need an opened SDK throw DralefenNotOpenedException while
 * ConfigManager has no Config. Opting out runs a DralefenGDPRForgerUserTask in the background; on
 * success the manager broadcasts a close action, drops the fingerprint and consent, then reports
 * to the caller's handler.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenCompletionHandler;
import it.dralefen.sdk.DralefenPrivacyPolicy;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenNotOpenedException;
import it.dralefen.sdk.internal.config.Config;
import it.dralefen.sdk.internal.config.ConfigManager;

public class DralefenGDPRComplianceManagerImpl
    implements DralefenGDPRComplianceManagerInternal
{
    private final Context context;
    private final ConfigManager configManager;
    private final FingerprintManager fingerprintManager;
    private final DralefenUserPreferences userPreferences;
    private final  FingerprintNetworkClient fingerprintNetworkClient;

    public DralefenGDPRComplianceManagerImpl(
            Context context,
            ConfigManager configManager,
            FingerprintManager fingerprintManager,
            DralefenUserPreferences userPreferences,
            FingerprintNetworkClient fingerprintNetworkClient)
    {
        assert context != null;
        assert configManager != null;
        assert fingerprintManager != null;
        assert userPreferences != null;
        assert fingerprintNetworkClient != null;

        this.context = context;
        this.configManager = configManager;
        this.fingerprintManager = fingerprintManager;
        this.userPreferences = userPreferences;
        this.fingerprintNetworkClient = fingerprintNetworkClient;
    }

    @Nullable
    @Override
    public DralefenPrivacyPolicy getPrivacyPolicy() throws DralefenNotOpenedException {
        // A null config is the sign that the SDK has not been opened.
        Config config = configManager.getConfig();

        if (config == null) {
            throw new DralefenNotOpenedException();
        }

        return config.getPrivacyPolicy();
    }

    @Override
    public synchronized boolean getUserConsented() {
        return userPreferences.getGDPRUserConsented();
    }

    @Override
    public void optOutAndForgetUser(final DralefenCompletionHandler completionHandler)
        throws DralefenNotOpenedException
    {
        // The handler is checked before the config, so a null handler fails with
        // NullPointerException even when the SDK is not opened.
        if (completionHandler == null) {
            throw new NullPointerException("completionHandler cannot be null");
        }

        if (configManager.getConfig() == null) {
            throw new DralefenNotOpenedException();
        }

        // The fingerprint is read now, on the calling thread, so the task deletes the id that is
        // current at this call even if setUserId changes it before the request runs.
        DralefenGDPRForgerUserTask task = new DralefenGDPRForgerUserTask(
            fingerprintManager.getFingerprint(),
            fingerprintNetworkClient,
            new DralefenCompletionHandler() {
                @Override
                public void onCompletion(@Nullable DralefenError error) {

                    // A null error means the deletion succeeded. AsyncTask delivers this from
                    // onPostExecute on the main thread, so the local cleanup and the caller's
                    // handler both run there.
                    if (error == null) {
                        onForgetUserSuccess(completionHandler);
                    } else {
                        onForgetUserFailure(error, completionHandler);
                    }
                }
            }
        );

        // THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public synchronized void setUserDidConsent(DralefenPrivacyPolicy privacyPolicy)
        throws DralefenNotOpenedException
    {
        if (privacyPolicy == null) {
            throw new NullPointerException("privacyPolicy cannot be null");
        }

        if (configManager.getConfig() == null) {
            throw new DralefenNotOpenedException();
        }

        // Only the boolean consent flag is written, and only after both checks pass.
        userPreferences.setGDPRUserConsented(true);
    }

    @Override
    public synchronized void setUserId(String userId) {
        if (userId == null) {
            throw new NullPointerException("userId cannot be null");
        }
        fingerprintManager.storeFingerprint(userId);
    }

    @Override
    public synchronized void setUserRequiresGDPRCompliance(boolean isGDPRUser) {
        userPreferences.setUserRequiresGDPRCompliance(isGDPRUser);
    }

    @Override
    public synchronized boolean getUserRequiresGDPRCompliance() {
        return userPreferences.getUserRequiresGDPRCompliance();
    }

    @Override
    public boolean isGDPRCompliant() {
        // A user who does not require GDPR handling is compliant whatever their consent. For
        // example, requires=false gives true, requires=true with consent gives true, and
        // requires=true without consent gives false.
        return !getUserRequiresGDPRCompliance() || getUserConsented();
    }

    public void onForgetUserSuccess(DralefenCompletionHandler completionHandler) {
        // The close broadcast goes out first, then the id and consent are cleared. The handler is
        // called last, so getUserConsented already returns false inside it.
        context.sendBroadcast(new Intent("it.dralefen.sdk.internal.DralefenInternalImpl.ACTION_CLOSE_DRALEFEN"));
        fingerprintManager.clearFingerprint();
        clearGdprConsent();
        completionHandler.onCompletion(null);
    }

    public void onForgetUserFailure(DralefenError error, DralefenCompletionHandler completionHandler)
    {
        completionHandler.onCompletion(error);
    }

    /**
     * This is synchronized like the other preference writers, so it cannot interleave with
     * setUserDidConsent on the same instance.
     */
    synchronized void clearGdprConsent() {
        userPreferences.setGDPRUserConsented(false);
    }
}
