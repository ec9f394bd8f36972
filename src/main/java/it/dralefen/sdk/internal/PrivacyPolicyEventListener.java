package it.dralefen.sdk.internal;

/**
 * Told whether the user accepted the privacy policy prompt or left it.
 */
public interface PrivacyPolicyEventListener {
    void onPrivacyPolicyConsented();

    void onPrivacyPolicyCancelled();
}
