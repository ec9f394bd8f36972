/*
 * Pairs a call-to-action label with a privacy policy URL; the no-argument constructor leaves both
 * fields null.
 */
package it.dralefen.sdk;

public final class DralefenPrivacyPolicyLink {

    private String callToAction;
    private String url;

    public DralefenPrivacyPolicyLink(String callToAction, String url) {
        this.callToAction = callToAction;
        this.url = url;
    }

    protected DralefenPrivacyPolicyLink() {
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getUrl() {
        return url;
    }

}
