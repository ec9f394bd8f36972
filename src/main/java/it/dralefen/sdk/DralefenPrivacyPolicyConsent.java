/*
 * Holds the body, call-to-action and title strings of a privacy policy consent prompt, set once by
 * the public constructor.
 */
package it.dralefen.sdk;

public final class DralefenPrivacyPolicyConsent {

    private String body;
    private String callToAction;
    private String title;

    public DralefenPrivacyPolicyConsent(String body, String callToAction, String title) {
        this.body = body;
        this.callToAction = callToAction;
        this.title = title;
    }

    /**
     * Reachable only within this package because the class is final, and it leaves every field
     * null.
     */
    protected DralefenPrivacyPolicyConsent() {}

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getTitle() {
        return title;
    }
}
