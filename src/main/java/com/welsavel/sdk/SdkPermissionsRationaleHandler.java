package com.welsavel.sdk;

/**
 * Handed to the app with each permission step it must show; the app calls it once the user has
 * seen that step, and the SDK goes on with the flow.
 */
public interface SdkPermissionsRationaleHandler {
    void onSdkPermissionsRationaleHandled();
}
