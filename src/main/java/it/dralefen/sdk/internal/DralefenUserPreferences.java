package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

/**
 * What the SDK keeps on the device between runs: the launch count, the user's fingerprint, and
 * the consent state.
 */
public interface DralefenUserPreferences {

    int getAppLaunchCount();

    void incrementAppLaunchCount();

    void clearFingerprint();

    @Nullable
    String getFingerprint();

    void setFingerprint(String fingerprint);

    boolean getGDPRUserConsented();

    void setGDPRUserConsented(boolean userConsents);

    boolean getUserRequiresGDPRCompliance();

    void setUserRequiresGDPRCompliance(boolean userRequiresGDPRCompliance);
}
