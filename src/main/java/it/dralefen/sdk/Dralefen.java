package it.dralefen.sdk;

import android.content.Context;

import androidx.annotation.Nullable;

import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenMissingGDPRComplianceException;
import it.dralefen.sdk.exception.DralefenNotOpenedException;
import it.dralefen.sdk.helpers.DralefenServerConfigHelper;
import it.dralefen.sdk.internal.DralefenInternal;
import it.dralefen.sdk.internal.DralefenInternalFactory;
import it.dralefen.sdk.internal.DralefenOpenListener;

/**
 * The host's entry point: one instance per process. It is built on first use with the server
 * config or environment set through DralefenServerConfigHelper (or DralefenDebug) before that, and
 * hands every call to the SDK's internal implementation.
 */
public final class Dralefen {

    private static Dralefen sInstance;

    private final DralefenInternal dralefenInternal;

    public static synchronized Dralefen getInstance(Context context) {
        if (sInstance == null) {
            DralefenServerConfigHelper helper = DralefenServerConfigHelper.getInstance();
            DralefenEnvironment environment = helper.getEnvironment() != null ? helper.getEnvironment() : DralefenDebug.environment;
            DralefenServerConfig serverConfig = helper.getServerConfig() != null ? helper.getServerConfig() : DralefenDebug.serverConfig;
            sInstance = new Dralefen(new DralefenInternalFactory()
                    .createDralefenInternal(context.getApplicationContext(), environment, serverConfig));
        }
        return sInstance;
    }

    private Dralefen(DralefenInternal dralefenInternal) {
        this.dralefenInternal = dralefenInternal;
    }

    /**
     * Fetches the config for these credentials; the handler hears a null error on success.
     */
    public void open(String accountId, String apiKey, String spaceId, final DralefenCompletionHandler completionHandler) {
        dralefenInternal.open(accountId, apiKey, spaceId, new DralefenOpenListener() {
            @Override
            public void onDralefenOpenSuccess() {
                completionHandler.onCompletion(null);
            }

            @Override
            public void onDralefenOpenFailed(DralefenError error) {
                completionHandler.onCompletion(error);
            }
        });
    }

    @Deprecated
    public void open(String accountId, String apiKey, String spaceId, final OnDralefenOpenListener listener) {
        dralefenInternal.open(accountId, apiKey, spaceId, new DralefenOpenListener() {
            @Override
            public void onDralefenOpenSuccess() {
                listener.onDralefenOpenSuccess();
            }

            @Override
            public void onDralefenOpenFailed(DralefenError error) {
                listener.onDralefenOpenFailed();
            }
        });
    }

    public void close() {
        dralefenInternal.close();
    }

    public boolean isOpen() {
        return dralefenInternal.isOpen();
    }

    public DralefenSession createSession() throws DralefenMissingGDPRComplianceException, DralefenNotOpenedException {
        return dralefenInternal.createSession();
    }

    @Nullable
    public DralefenSession getDefaultSession() {
        return dralefenInternal.getDefaultSession();
    }

    @Nullable
    public DralefenCredentials getDralefenCredentials() {
        return dralefenInternal.getDralefenCredentials();
    }

    public DralefenEventTracker getEventTracker() throws DralefenNotOpenedException {
        return dralefenInternal.getEventTracker();
    }

    public DralefenTheme getTheme() throws DralefenNotOpenedException {
        return dralefenInternal.getTheme();
    }

    public DralefenGDPRComplianceManager getGDPRComplianceManager() {
        return dralefenInternal.getGDPRComplianceManager();
    }

    public boolean isAnalyticsEnabled() {
        return dralefenInternal.isAnalyticsEnabled();
    }

    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        dralefenInternal.setAnalyticsEnabled(analyticsEnabled);
    }

    @Nullable
    public DralefenSearchParameters getDefaultSearchParameters() {
        return dralefenInternal.getDefaultSearchParameters();
    }

    public void setDefaultSearchParameters(@Nullable DralefenSearchParameters defaultSearchParameters) {
        dralefenInternal.setDefaultSearchParameters(defaultSearchParameters);
    }
}
