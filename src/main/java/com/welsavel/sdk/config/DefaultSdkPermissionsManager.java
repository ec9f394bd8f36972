/*
 * Runs the SDK's runtime-permission flow: each check computes a PermissionState from the registrar
 * and then either launches a system permission request, hands rationale or denial handling to the
 * app's SdkPermissionsListener with a callback, or reports that every permission is granted. Two
 * flags hold shared state. currentlyRequestingPermissions is set when a system request starts and
 * cleared when a result arrives, and checks are skipped while it is set. resultCallbackReceived is
 * set by each result and makes the next check that reaches a notifying state skip
 * notifySdkFeatures once, because a result carrying the SDK's request code has already notified
 * the features. Permissions are marked as requested before they are asked for, and denial handling
 * resets those marks.
 */
package com.welsavel.sdk.config;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.SdkPermissionsListener;
import com.welsavel.sdk.SdkPermissionsRationaleHandler;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

class DefaultSdkPermissionsManager extends SdkPermissionsManager {
    private static final String TAG = "RetailKit";
    /**
     * Tags the SDK's ActivityCompat requests. Results with other codes only update the two flags.
     */
    private static final int WANTED_SDK_PERMISSIONS_REQUEST_CODE = 100;

    /**
     * Captured once from sdk in the constructor. If permissionsListener is null, the states that
     * need app UI only log.
     */
    final WelsavelSdk sdk;
    final Collection<SdkFeature> sdkFeatures;
    final ConfigManager configManager;
    final AbsSdkPermissionsRegistrar permissionsRegistrar;
    final SdkPermissionsListener permissionsListener;

    boolean resultCallbackReceived = false;
    boolean currentlyRequestingPermissions = false;

    /**
     * No explicit super call, so the base no-arg constructor runs and sdkRef refers to
     * WelsavelSdk.getDefaultInstance(), not this sdk.
     */
    public DefaultSdkPermissionsManager(final WelsavelSdk sdk) {
        this.sdk = sdk;
        this.sdkFeatures = sdk.getSdkFeatures();
        this.configManager = sdk.getConfigManager();
        this.permissionsRegistrar = this.configManager.getAbsSdkPermissionsRegistrar();
        this.permissionsListener = sdk.getSdkPermissionsListener();
    }

    @Override
    protected void onRequestSdkPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
       if (this.currentlyRequestingPermissions) {
           WelsavelSdk.getLogger().d(TAG, "Checking results after requesting permissions from the user...");
           this.currentlyRequestingPermissions = false;
       }

        if (!resultCallbackReceived) {
            WelsavelSdk.getLogger().d(TAG, "onRequestSdkPermissionsResult() called.");
            resultCallbackReceived = true;
        }

       // Rejected permissions are updated before features are notified, so each feature reads the
       // state that follows this result.
       if (requestCode == WANTED_SDK_PERMISSIONS_REQUEST_CODE) {
           permissionsRegistrar.updateRejectedPermissions();
           notifySdkFeatures();
       }
    }

    @Override
    public void checkSdkFeaturePermissions(final Activity activity) {
        // Skip permission checks while a permission request is in progress.
        if (this.currentlyRequestingPermissions) {
            WelsavelSdk.getLogger().d(TAG, "Target app should not get current PermissionState, "
                    + "since we are currently requesting permissions from the user.");
            return;
        }

        // Refreshing first updates the registrar's requested, rejected and rationale lists, which
        // each case below reads.
        final SdkPermissionsManager.PermissionState state = refreshSdkPermissionState();
        WelsavelSdk.getLogger().d(TAG, "Current PermissionState: " + state.toString());

        switch (state) {
            // Neither this case nor the next calls notifySdkFeatures or clears
            // resultCallbackReceived. Notification waits for the permission result.
            case REQUEST_PERMISSIONS_FROM_USER: {
                WelsavelSdk.getLogger().d(TAG, "Requesting the following SDK permissions from the user: \n"
                        + SdkUtils.join("\n", permissionsRegistrar.getCurrentlyRequestedPermissions()));
                requestSdkPermissions(activity, permissionsRegistrar.getCurrentlyRequestedPermissions());
                break;
            }
            case REQUESTED_PERMISSIONS_SHOW_RATIONALE_TO_USER: {
                WelsavelSdk.getLogger()
                        .d(TAG, "Target app should display rationale to the user for the following requested SDK permissions: \n"
                                + SdkUtils.join("\n", permissionsRegistrar.getCurrentShowRationalePermissions()));
                if (permissionsListener != null) {
                    // When the app calls onSdkPermissionsRationaleHandled, the permissions
                    // currently flagged for rationale are requested from the system.
                    permissionsListener.onShowSdkPermissionsRationale(activity, new SdkPermissionsRationaleHandler() {
                        @Override
                        public void onSdkPermissionsRationaleHandled() {
                            requestSdkPermissions(activity, permissionsRegistrar.getCurrentShowRationalePermissions());
                        }
                    }, permissionsRegistrar.getCurrentShowRationalePermissions());
                }
                break;
            }
            case PERMISSIONS_DENIED_SHOW_RATIONALE_TO_USER: {
                WelsavelSdk.getLogger()
                        .d(TAG, "Target app should display rationale to the user for the following SDK rejected permissions: \n"
                                + SdkUtils.join("\n", permissionsRegistrar.getCurrentShowRationalePermissions()));
                if (permissionsListener != null) {
                    permissionsListener.onShowSdkPermissionsRationale(activity, new SdkPermissionsRationaleHandler() {
                        @Override
                        public void onSdkPermissionsRationaleHandled() {
                            requestSdkPermissions(activity, permissionsRegistrar.getCurrentShowRationalePermissions());
                        }
                    }, permissionsRegistrar.getCurrentShowRationalePermissions());
                }

                // Example: the user denies, the result callback notifies and sets the flag, the
                // activity resumes, and this check skips notification once and clears the flag, so
                // the next resume notifies again.
                if (this.resultCallbackReceived) {
                    WelsavelSdk.getLogger().d(TAG, "Skipping call to notifySdkFeatures() " +
                            "due to onRequestSdkPermissionsResult() being previously called.");
                    this.resultCallbackReceived = false;
                    break;
                }

                notifySdkFeatures();
                break;
            }
            case SOME_PERMISSIONS_DENIED_BY_USER: {
                final String[] wantedPermissions = permissionsRegistrar.getWantedPermissionsAsArray();
                final List<String> requestedAndGrantedPermissions = permissionsRegistrar
                        .getRequestedAndGrantedPermissionsAsList(wantedPermissions);
                final String moreThanOnePermissionDenied = String.format(Locale.getDefault(),
                        "User has accepted the following permissions: \n %s \n"
                                + "While fully denying the remaining permissions even after showing rationale: \n %s",
                        SdkUtils.join("\n", requestedAndGrantedPermissions),
                        SdkUtils.join("\n", permissionsRegistrar.getCurrentlyRejectedPermissions()));
                WelsavelSdk.getLogger().d(TAG, moreThanOnePermissionDenied);

                if (permissionsListener != null) {
                    // The handler resets the rejected permissions as not requested and opens the
                    // settings screen.
                    permissionsListener.onHandleSdkPartialPermissionsDenial(activity, new SdkPermissionsRationaleHandler() {
                        @Override
                        public void onSdkPermissionsRationaleHandled() {
                            handlePartialPermissionDenial(activity, true);
                        }
                    }, requestedAndGrantedPermissions, permissionsRegistrar.getCurrentlyRejectedPermissions());
                }

                if (this.resultCallbackReceived) {
                    WelsavelSdk.getLogger().d(TAG, "Skipping call to notifySdkFeatures() " +
                            "due to onRequestSdkPermissionsResult() being previously called.");
                    this.resultCallbackReceived = false;
                    break;
                }

                notifySdkFeatures();
                break;
            }
            case PERMISSIONS_FULLY_DENIED_BY_USER: {
                WelsavelSdk.getLogger()
                        .d(TAG, "No rationale will need to be displayed for the following SDK permissions due to full user denial: \n"
                                + SdkUtils.join("\n", permissionsRegistrar.getCurrentlyRejectedPermissions()));

                if (permissionsListener != null) {
                    // The handler resets every wanted permission as not requested, not only the
                    // rejected ones, and opens settings.
                    permissionsListener.onHandleSdkFullPermissionsDenial(activity, new SdkPermissionsRationaleHandler() {
                        @Override
                        public void onSdkPermissionsRationaleHandled() {
                            handleFullPermissionDenial(activity, true);
                        }
                    }, permissionsRegistrar.getCurrentlyRejectedPermissions());
                }

                if (this.resultCallbackReceived) {
                    WelsavelSdk.getLogger().d(TAG, "Skipping call to notifySdkFeatures() " +
                            "due to onRequestSdkPermissionsResult() being previously called.");
                    this.resultCallbackReceived = false;
                    break;
                }

                notifySdkFeatures();
                break;
            }
            case PERMISSIONS_GRANTED_BY_USER: {
                WelsavelSdk.getLogger().d(TAG, "User has accepted all of the SDK's required permissions: \n"
                        + SdkUtils.join("\n", permissionsRegistrar.getCurrentlyWantedPermissions()));
                if (permissionsListener != null) {
                    permissionsListener.onSdkPermissionsGranted(activity);
                }

                if (this.resultCallbackReceived) {
                    WelsavelSdk.getLogger().d(TAG, "Skipping call to notifySdkFeatures() " +
                            "due to onRequestSdkPermissionsResult() being previously called.");
                    this.resultCallbackReceived = false;
                    break;
                }

                notifySdkFeatures();
                break;
            }
            // Every PermissionState has a case above, so nothing is done here.
            default:
        }
    }

    @Override
    public PermissionState refreshSdkPermissionState() {
        permissionsRegistrar.updateRequestedAndRejectedPermissions();

        PermissionState state = PermissionState.PERMISSIONS_GRANTED_BY_USER;

        if (permissionsRegistrar.haveCurrentPermissionsToRequest()) {
            permissionsRegistrar.updateShowRationaleForRequestedPermissions();

            state = permissionsRegistrar.hasShowRationalePermissions()
                    ? PermissionState.REQUESTED_PERMISSIONS_SHOW_RATIONALE_TO_USER
                    : PermissionState.REQUEST_PERMISSIONS_FROM_USER;
        } else if (permissionsRegistrar.hasCurrentRejectedPermissions()) {
            WelsavelSdk.getLogger().d(TAG, "User has rejected the following SDK permissions: \n"
                    + SdkUtils.join("\n", permissionsRegistrar.getCurrentlyRejectedPermissions()));

            permissionsRegistrar.updateShowRationaleForRejectedPermissions();

            // Order of tests: rationale first, then partial denial, else full denial.
            state = permissionsRegistrar.hasShowRationalePermissions()
                    ? PermissionState.PERMISSIONS_DENIED_SHOW_RATIONALE_TO_USER
                    : permissionsRegistrar.somePermissionsDenied()
                            ? PermissionState.SOME_PERMISSIONS_DENIED_BY_USER
                            : PermissionState.PERMISSIONS_FULLY_DENIED_BY_USER;
        }

        return state;
    }

    @Override
    public boolean isCurrentlyRequestingPermissions() {
        return this.currentlyRequestingPermissions;
    }

    @Override
    public void onRequestShowRationalePermissions(final Activity activity) {
        if (permissionsRegistrar.hasShowRationalePermissions()) {
            requestSdkPermissions(activity, permissionsRegistrar.getCurrentShowRationalePermissions());
        } else {
            WelsavelSdk.getLogger().d(TAG, "There are no permissions to request after showing rationale to the user for them.");
        }
    }

    @Override
    public SdkPermissionsRegistrar getPermissionsRegistrar() {
        return permissionsRegistrar;
    }

    @Override
    protected void requestSdkPermissions(final Activity activity, final List<String> permissions) {
        // An empty list or null activity is a no-op and leaves currentlyRequestingPermissions
        // unchanged. A null list throws.
        if (!permissions.isEmpty() && activity != null) {
            this.currentlyRequestingPermissions = true;
            // Marks are written before the system request, so a later refresh already counts these
            // permissions as requested.
            markPermissionsAsRequested(permissions);
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), WANTED_SDK_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void requestSdkPermissionsManually(final Activity activity) {
        requestSdkPermissions(activity, permissionsRegistrar.getCurrentlyRequestedPermissions());
    }

    @Override
    public void handleFullPermissionDenial(final Activity activity, final boolean openSettings) {
        // openSettings false only resets the marks. A null activity also skips opening settings.
        resetPermissionsAsNotRequested(permissionsRegistrar.getCurrentlyWantedPermissions());

        if (activity != null && openSettings) {
            SdkUtils.openSettingsScreen(activity);
        }
    }

    @Override
    public void handlePartialPermissionDenial(final Activity activity, final boolean openSettings) {
        // Unlike full denial, only the currently rejected permissions are reset, so granted ones
        // keep their requested mark.
        resetPermissionsAsNotRequested(permissionsRegistrar.getCurrentlyRejectedPermissions());

        if (activity != null && openSettings) {
            SdkUtils.openSettingsScreen(activity);
        }
    }

    void markPermissionsAsRequested(final List<String> permissions) {
        for (String permission : permissions) {
            WelsavelSdk.getLogger().d(TAG, "Marking Permission (%s) as requested.", permission);
            permissionsRegistrar.markPermissionAsRequested(permission);
        }
    }

    void resetPermissionsAsNotRequested(final Collection<String>  permissions) {
        for (String permission : permissions) {
            WelsavelSdk.getLogger().d(TAG, "Marking Permission (%s) as not requested.", permission);
            permissionsRegistrar.resetPermissionAsNotRequested(permission);
        }
    }

    void notifySdkFeatures() {
        // Features are only notified unless every wanted permission is fully denied.
        final boolean allGranted = this.permissionsRegistrar.noPermissionsDenied();
        final boolean oneDenied = this.permissionsRegistrar.somePermissionsDenied();
        if (allGranted || oneDenied) {
            // The location retry only runs once the SDK is initialized. The features are notified
            // either way.
            if (WelsavelSdk.isInitialized()) {
                WelsavelSdk.getLogger().d("WelsavelSdk", "Attempting to retry failed location fetch (if applicable) after SDK initialization.");
                this.configManager.retryFailedLocationFetch();
            }

            // Each feature receives the registrar itself and reads the permission details from it.
            for (SdkFeature sdkFeature : sdkFeatures) {
                WelsavelSdk.getLogger().d(TAG, "Notifying \"%s\" of the current permissions result.", sdkFeature.getIdentifier());
                sdkFeature.onRequestPermissionsResult(permissionsRegistrar);
            }
        }
    }
}
