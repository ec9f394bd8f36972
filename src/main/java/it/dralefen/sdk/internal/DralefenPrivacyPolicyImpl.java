/*
 * Holds the four values of a privacy policy and returns them from the getters exactly as stored,
 * with no copying and no null defaults. The fragment relies on its own null checks for that.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenPrivacyPolicy;
import it.dralefen.sdk.DralefenPrivacyPolicyConsent;
import it.dralefen.sdk.DralefenPrivacyPolicyLink;

import java.util.List;

public class DralefenPrivacyPolicyImpl implements DralefenPrivacyPolicy {
    private String description;
    private List<DralefenPrivacyPolicyConsent> consents;
    private String title;
    private List<DralefenPrivacyPolicyLink> links;

    public DralefenPrivacyPolicyImpl(String title, String description, List<DralefenPrivacyPolicyConsent> consents, List<DralefenPrivacyPolicyLink> links) {
        this.title = title;
        this.description = description;
        this.consents = consents;
        this.links = links;
    }

    /**
     * The package-private no-argument constructor leaves all four fields null.
     */
    DralefenPrivacyPolicyImpl() {}

    @Override
    public List<DralefenPrivacyPolicyConsent> getConsents() {
        return this.consents;
    }

    @Override
    public List<DralefenPrivacyPolicyLink> getLinks() {
        return this.links;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String getTitle() {
        return this.title;
    }
}
