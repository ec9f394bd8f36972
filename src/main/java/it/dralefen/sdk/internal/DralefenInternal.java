/*
 * Internal contract behind the SDK entry point: open starts asynchronous initialization with
 * credentials, after which sessions, the event tracker and the theme are available until close. It
 * also receives the initialization result as a DralefenInitializationListener.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenCredentials;
import it.dralefen.sdk.DralefenEventTracker;
import it.dralefen.sdk.DralefenGDPRComplianceManager;
import it.dralefen.sdk.DralefenSearchParameters;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenTheme;
import it.dralefen.sdk.exception.DralefenMissingGDPRComplianceException;
import it.dralefen.sdk.exception.DralefenNotOpenedException;

public interface DralefenInternal extends DralefenInitializationListener {

    /**
     * In DralefenInternalImpl each call builds a new session and throws if not opened or not GDPR
     * compliant, while getDefaultSession returns null in those cases.
     */
    DralefenSession createSession() throws DralefenMissingGDPRComplianceException, DralefenNotOpenedException;

    @Nullable
    DralefenSession getDefaultSession();

    @Nullable
    DralefenCredentials getDralefenCredentials();

    void open(String accountId, String apiKey, String spaceId, DralefenOpenListener listener);

    void close();

    boolean isOpen();

    DralefenEventTracker getEventTracker() throws DralefenNotOpenedException;

    DralefenTheme getTheme() throws DralefenNotOpenedException;

    DralefenGDPRComplianceManager getGDPRComplianceManager();

    boolean isAnalyticsEnabled();

    void setAnalyticsEnabled(boolean analyticsEnabled);

    @Nullable
    DralefenSearchParameters getDefaultSearchParameters();

    void setDefaultSearchParameters(@Nullable DralefenSearchParameters defaultSearchParameters);
}
