/*
 * Abstract base for the SDK's permission managers. Registered as an activity lifecycle callbacks
 * adapter, it re-checks SDK permissions each time an activity resumes, and it declares the
 * request, rationale and denial operations that subclasses implement. The SDK is held only weakly,
 * so resume checks stop once that instance has been collected.
 */
package com.welsavel.sdk.config;

import android.app.Activity;

import com.welsavel.sdk.ActivityLifecycleCallbackHelper;
import com.welsavel.sdk.WelsavelSdk;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class SdkPermissionsManager extends ActivityLifecycleCallbackHelper.ActivityLifecycleCallbacksAdapter {
    /**
     * Weak, so this callback does not keep the SDK alive.
     */
    protected final WeakReference<WelsavelSdk> sdkRef;

    /**
     * Outcomes of refreshSdkPermissionState. checkSdkFeaturePermissions switches on them to choose
     * the next step.
     */
    public enum PermissionState {
        REQUEST_PERMISSIONS_FROM_USER,
        REQUESTED_PERMISSIONS_SHOW_RATIONALE_TO_USER,
        PERMISSIONS_DENIED_SHOW_RATIONALE_TO_USER,
        SOME_PERMISSIONS_DENIED_BY_USER,
        PERMISSIONS_FULLY_DENIED_BY_USER,
        PERMISSIONS_GRANTED_BY_USER
    }

    SdkPermissionsManager() {
        // The no-arg path binds sdkRef to the default SDK instance.
        this(WelsavelSdk.getDefaultInstance());
    }

    SdkPermissionsManager(final WelsavelSdk sdk) {
        sdkRef = new WeakReference<>(sdk);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        WelsavelSdk sdk = sdkRef.get();
        if (sdk == null) {
            return;
        }

        checkSdkFeaturePermissions(activity);
    }

    /**
     * Receives the system's permission results. Protected, so only the SDK side forwards them.
     */
    protected abstract void onRequestSdkPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onRequestShowRationalePermissions(final Activity activity);

    public abstract void checkSdkFeaturePermissions(final Activity activity);

    public abstract void requestSdkPermissionsManually(final Activity activity);

    public abstract void handleFullPermissionDenial(final Activity activity, final boolean openSettings);

    public abstract void handlePartialPermissionDenial(final Activity activity, final boolean openSettings);

    public abstract PermissionState refreshSdkPermissionState();

    public abstract SdkPermissionsRegistrar getPermissionsRegistrar();

    protected abstract void requestSdkPermissions(final Activity activity, final List<String> permissions);

    public abstract boolean isCurrentlyRequestingPermissions();
}
