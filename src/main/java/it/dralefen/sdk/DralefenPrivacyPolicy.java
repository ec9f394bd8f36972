package it.dralefen.sdk;

import java.util.List;

/**
 * The privacy policy that the config carries, shown to users who must consent.
 */
public interface DralefenPrivacyPolicy {

    List<DralefenPrivacyPolicyConsent> getConsents();

    List<DralefenPrivacyPolicyLink> getLinks();

    String getDescription();

    String getTitle();
}
