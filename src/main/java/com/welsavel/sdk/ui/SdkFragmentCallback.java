package com.welsavel.sdk.ui;

import android.os.Bundle;

import com.welsavel.sdk.ui.event.SdkUiEvents;

/**
 * Implemented by the SDK's fragments so that their activity and other fragments can reach them.
 */
public interface SdkFragmentCallback {
    void onFragmentMessageReceive(SdkUiEvents.FragmentMessageEvent event);

    void onInterFragmentMessageReceive(SdkUiEvents.InterFragmentMessageEvent event);

    void onSignInCompleted(int resultCode, Bundle data);
}
