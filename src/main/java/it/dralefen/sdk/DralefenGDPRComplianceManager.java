package it.dralefen.sdk;

import androidx.annotation.Nullable;

import it.dralefen.sdk.exception.DralefenNotOpenedException;

/**
 * The host's side of consent: whether the user must consent, the consent itself, the user id, and
 * opting out with the user's data deleted on the server.
 */
public interface DralefenGDPRComplianceManager {

    @Nullable
    DralefenPrivacyPolicy getPrivacyPolicy() throws DralefenNotOpenedException;

    boolean getUserConsented();

    void optOutAndForgetUser(DralefenCompletionHandler completionHandler) throws DralefenNotOpenedException;

    void setUserDidConsent(DralefenPrivacyPolicy privacyPolicy) throws DralefenNotOpenedException;

    void setUserId(String userId);

    void setUserRequiresGDPRCompliance(boolean isGDPRUser);

    boolean getUserRequiresGDPRCompliance();
}
