package com.welsavel.sdk.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welsavel.sdk.ui.event.SdkUiEvents;

/**
 * Implemented by the activities that host the SDK's fragments: the data they keep across
 * configuration changes, lookup of their fragments, and the UI events the fragments send them.
 */
public interface SdkActivityCallback {
    /**
     * @return the activity's retained cache fragment, or null when it has none
     */
    ActivityCacheFragment getRetainFragment();

    /**
     * @return true while the activity stops for a configuration change
     */
    boolean configurationChanging();

    boolean isInForeground();

    SdkFragmentCallback findFragmentWrapperById(int id);

    SdkFragmentCallback findFragmentWrapperByTag(@Nullable String tag);

    @Nullable
    Object getNonConfigData(@NonNull String key);

    Object getNonConfigData(@NonNull String key, Object fallback);

    void saveNonConfigData(@NonNull String key, @Nullable Object data);

    @Nullable
    Object getRetainedData(@NonNull String key);

    Object getRetainedData(@NonNull String key, Object fallback);

    void saveRetainedData(@NonNull String key, @Nullable Object data);

    /**
     * Called when the activity stops for a configuration change, to save its non-config data.
     */
    void onSaveNonConfigData();

    void onUpdateWishlistState(int wishlistCount);

    void onNetworkStatusUpdate(NetworkStatusFragment.NetworkStatusEvent event);

    void onLocalActivityEventReceive(SdkUiEvents.LocalActivityEvent event);

    void onDialogUiClick(SdkUiEvents.BaseDialogUiEvent event);

    void onFragmentViewClick(SdkUiEvents.ViewClickEvent event);
}
