package com.localytics.android;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;

/**
 * Encapsulates various functionality related to Google Play Services.
 * *
 * This functionality includes helper methods for detecting if the required classes and services are available.  It also
 * provides helper methods for ensuring failure-less operation on systems where Google Play Services may not be available as expected.
 */
class PlayServicesUtils {

    /**
     * These flags are computed once at class load and never change for the life of the process.
     */
    private static final boolean GCM_IN_CLASSPATH;
    private static final boolean FCM_IN_CLASSPATH;
    private static final boolean LOCATION_IN_CLASSPATH;
    private static final boolean ADVERTISING_IN_CLASSPATH;
    private static final boolean ATTRIBUTION_IN_CLASSPATH;

    static {
        boolean gcmClasspathPresent = false;

        // Throwable is caught, not just ClassNotFoundException, because a present class whose own
        // dependencies are missing fails with a linkage error. Any failure counts as absent.
        try {
            Class.forName("com.google.android.gms.gcm.GcmNetworkManager");
            gcmClasspathPresent = true;
        } catch (Throwable ignore) {}

        GCM_IN_CLASSPATH = gcmClasspathPresent;

        boolean fcmClasspathPresent = false;
        try {
            Class.forName("com.google.firebase.iid.FirebaseInstanceId");
            fcmClasspathPresent = true;
        } catch (Throwable ignore) {}

        FCM_IN_CLASSPATH = fcmClasspathPresent;

        boolean locationClasspathPresent = false;
        try {
            Class.forName("com.google.android.gms.location.LocationServices");
            locationClasspathPresent = true;
        } catch (Throwable ignore) {}

        LOCATION_IN_CLASSPATH = locationClasspathPresent;

        boolean advertisingClasspathPresent = false;
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            advertisingClasspathPresent = true;
        } catch (Throwable ignore) {}

        ADVERTISING_IN_CLASSPATH = advertisingClasspathPresent;

        boolean attributionPresent = false;
        try {
            Class.forName("com.android.installreferrer.api.InstallReferrerClient");
            attributionPresent = true;
        } catch (Throwable ignore) {}

        ATTRIBUTION_IN_CLASSPATH = attributionPresent;
    }

    static boolean isLocationAvailable() {
        return LOCATION_IN_CLASSPATH;
    }

    static boolean isAttributionAvailable() {
        return ATTRIBUTION_IN_CLASSPATH;
    }

    static boolean isGCMAvailable() {
        return GCM_IN_CLASSPATH;
    }

    static boolean isFCMAvailable() {
        return FCM_IN_CLASSPATH;
    }

    static boolean isAdvertisingAvailable() {
        return ADVERTISING_IN_CLASSPATH;
    }

    /**
     * Collect the Attribution ID associated with the application.
     *
     * This ID is used to collect Android Campaign source information (attribution)
     *
     * @param context the context
     * @param logger the logger for capturing errors
     * @param onSuccess the consumer for on-success calls that delivers the id
     * @param onError consumer for on-error calls that delivers a boolean known as retryable (true iff the attempt was worth retrying)
     */
    @UiThread
    static void collectAttributionId(final Context context, final Logger logger, final LocalyticsConsumer<String> onSuccess, final LocalyticsConsumer<Boolean> onError) {
        // Without the library, neither onSuccess nor onError is called, so the caller gets no
        // callback at all.
        if (!isAttributionAvailable()) {
            logger.log(Logger.LogLevel.DEBUG, "The Android InstallReferrer library is unavailable, suppressing check for Attribution ID");
            return;
        }

        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // On OK, a failure while reading the referrer is only logged; onError is not
                // called on this path.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        final ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                        onSuccess.consume(referrerDetails.getInstallReferrer());
                    } catch (Throwable throwable) {
                        logger.log(Logger.LogLevel.ERROR, "Failed to collect attribution id with error", throwable);
                    }
                } else {
                    logger.log(Logger.LogLevel.DEBUG, "Failed to collect attribution id");

                    // known failures from the Attribution Client
                    // If error service unavailable or disconnected, then try again
                    boolean shouldRetry = responseCode == InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE
                            || responseCode == InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED;

                    onError.consume(shouldRetry);
                }

                // Runs after both branches, so the connection is closed whether the ID arrived or
                // not.
                referrerClient.endConnection();
            }

            // A disconnect is not retried; the only result ever reported comes from the setup
            // callback.
            @Override
            public void onInstallReferrerServiceDisconnected() {
                // We do not reconnect here.
            }
        });
    }

    /**
     * Schedule a background task on GCMNetworkManager.
     *
     * IMPORTANT:  It is the responsibility of the application developer to create these Background Tasks.
     * We have runtime checks here to ensure the passed-in service is declared in the manifest.  If
     * the service was not found, we cannot schedule the task.
     *
     * @param context the application context
     * @param serviceClass the service that will process the task.
     * @param taskName the unique name of the task
     * @param requiredNetwork the required network connectivity for the task
     * @param logger the logger
     */
    static void scheduleBackgroundTask(@NonNull Context context, @NonNull Class<? extends GcmTaskService> serviceClass,
                                       String taskName, int requiredNetwork, Bundle extras, Logger logger) {
        boolean canUseBackgroundTaskService = canUseGCMNetworkManager(context);
        boolean placesBackgroundServiceEnabled = LocalyticsConfiguration.getInstance().isPlacesBackgroundServiceEnabled();

        // The GCM check comes first, so the manifest lookup never runs when GCM cannot be used.
        if (canUseBackgroundTaskService && isServiceInManifest(context, serviceClass, logger) && placesBackgroundServiceEnabled) {
            // The window is 0 to 30 seconds. setUpdateCurrent(true) replaces a pending task with
            // the same tag rather than adding a second one.
            OneoffTask task = new OneoffTask.Builder()
                    .setService(serviceClass)
                    .setExecutionWindow(0, 30)
                    .setTag(taskName)
                    .setUpdateCurrent(true)
                    .setRequiredNetwork(requiredNetwork)
                    .setRequiresCharging(false)
                    .setExtras(extras)
                    .build();

            GcmNetworkManager.getInstance(context).schedule(task);
        } else {
            // Only one reason is reported, in this order: GCM, then the config flag, then the
            // manifest. A disabled flag hides a missing manifest entry.
            String reason = !canUseBackgroundTaskService ?
                    "GCM not imported or unavailable on this device." :
                    !placesBackgroundServiceEnabled ?
                            "BackgroundService not enabled in localytics.xml" :
                            "Service not found in manifest";
            logger.log(Logger.LogLevel.ERROR, String.format("Unable to schedule task %s. Task failed due to %s", taskName, reason));
        }
    }

    /**
     * Cancel a background task using the GCMNetworkManager.
     *
     * @param context the application context
     * @param taskName the unique name of the task
     * @param serviceClass the service that handles the task
     * @param logger the logger for assessing any problems
     */
    static void cancelBackgroundTask(@NonNull Context context, String taskName, @NonNull Class<? extends GcmTaskService> serviceClass, Logger logger) {
        // Unlike scheduling, a cancel that cannot run is skipped without logging.
        boolean placesBackgroundServiceEnabled = LocalyticsConfiguration.getInstance().isPlacesBackgroundServiceEnabled();
        if (canUseGCMNetworkManager(context) && isServiceInManifest(context, serviceClass, logger) && placesBackgroundServiceEnabled) {
            GcmNetworkManager.getInstance(context).cancelTask(taskName, serviceClass);
        }
    }

    /**
     * @param context the application context
     *
     * @return true iff all the requirements of the GCMNetworkManager are satisfied and we are safe to use it
     */
    private static boolean canUseGCMNetworkManager(Context context) {
        // The device check runs only when the GCM classes are on the classpath.
        return GCM_IN_CLASSPATH && isPlayServicesAvailableOnDevice(context);
    }

    /**
     * Determine if Google Play Services is available on the device
     * @param context the context
     * @return true iff Google Play Services is available on the device.
     */
    private static boolean isPlayServicesAvailableOnDevice(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                ConnectionResult.SUCCESS;
    }

    private static boolean isServiceInManifest(@NonNull Context context, @NonNull Class serviceClass, Logger logger) {
        // The service is accepted if the manifest declares it by name or declares a subclass of
        // it.
        String serviceFQDN = serviceClass.getCanonicalName();
        return ManifestUtil.isServiceInManifest(context, serviceFQDN, logger)
                || ManifestUtil.isServiceSubclassedInManifest(context, serviceFQDN, logger);
    }
}
