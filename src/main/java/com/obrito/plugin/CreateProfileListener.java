package com.obrito.plugin;

/**
 * Receives the create-profile form's input changes and button taps.
 */
public interface CreateProfileListener {
    void onInputChanged(CreateProfileView.CreateProfileData data);

    void onCancel();

    void onRegister();
}
