/*
 * Builds the upload payload. The constructor wraps the queued events in an eventQueue array, and
 * build injects the managers, collects device, app and identity values into a sessionData object
 * and attaches it. Each value is added only when it is non-empty, except the launch count, which
 * is always put. Any exception while collecting silently skips the remaining steps, so sessionData
 * is not attached and the message carries only the events.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.android.gms.iid.InstanceID;

import it.dralefen.sdk.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This JSONObject class holds the json string to pass to the dralefen analytics api.
 */

@SuppressWarnings("ConstantConditions")
class AnalyticsMessage extends JSONObject {

    /**
     * Created in the constructor rather than injected; getLaunchCount reads through it.
     */
    @VisibleForTesting
    AppLaunchCountManager launchCountManager;
    /**
     * build replaces this on each call through newSessionData, and it is attached to the message
     * only after every value has been gathered.
     */
    @VisibleForTesting
    JSONObject sessionData;
    @DralefenInject
    public AdIdManager adIdManager;
    @DralefenInject
    public ConfigManager configManager;
    @DralefenInject
    public FingerprintManager fingerprintManager;

    /**
     * The event list becomes a JSONArray at once; if the put fails, the message is left without an
     * eventQueue key.
     */
    AnalyticsMessage(List<AnalyticsEvent> eventQueue) {
        this.launchCountManager = new AppLaunchCountManager();
        try {
            this.put("eventQueue", new JSONArray(eventQueue));
        } catch (JSONException e) {
            // Can't do much about it
        }
    }

    /**
     * Returns this for chaining. Calling build again rebuilds sessionData from scratch and
     * replaces the earlier copy under the same key.
     */
    AnalyticsMessage build(Context context) {
        // Injection must come first, because the ad id, dralefen id and user id getters below use the
        // injected managers.
        new DralefenInjector(context).inject(this);

        try {
            sessionData = newSessionData();

            String adId = getAdId();
            if (!TextUtils.isEmpty(adId)) {
                sessionData.put("ad_id", adId);
            }

            // Put unconditionally, so a count of 0 is sent as well.
            int appLaunchCount = getLaunchCount(context);
            sessionData.put("app_launch_count", appLaunchCount);

            String clientAppName = getClientAppName(context);
            if (!TextUtils.isEmpty(clientAppName)) {
                sessionData.put("client_app_name", clientAppName);
            }

            // getClientAppVersion lets NameNotFoundException escape, which ends build at this step
            // with no sessionData attached.
            String clientAppVersion = getClientAppVersion(context);
            if (!TextUtils.isEmpty(clientAppVersion)) {
                sessionData.put("client_app_version", clientAppVersion);
            }

            String deviceCategory = getDeviceCategory(context);
            if (!TextUtils.isEmpty(deviceCategory)) {
                sessionData.put("device_category", deviceCategory);
            }

            String installerId = getInstallerId(context);
            if (!TextUtils.isEmpty(installerId)) {
                sessionData.put("installer_id", installerId);
            }

            String mobileDeviceModel = getMobileDeviceModel();
            if (!TextUtils.isEmpty(mobileDeviceModel)) {
                sessionData.put("mobile_device_model", mobileDeviceModel);
            }

            String operatingSystem = getOperatingSystem();
            if (!TextUtils.isEmpty(operatingSystem)) {
                sessionData.put("operating_system", operatingSystem);
            }

            String operatingSystemVersion = getOperatingSystemVersion();
            if (!TextUtils.isEmpty(operatingSystemVersion)) {
                sessionData.put("operating_system_version", operatingSystemVersion);
            }

            String screenResolution = getScreenResolution(context);
            if (!TextUtils.isEmpty(screenResolution)) {
                sessionData.put("screen_resolution", screenResolution);
            }

            String dralefenId = getDralefenId();
            if (!TextUtils.isEmpty(dralefenId)) {
                sessionData.put("dralefen_id", dralefenId);
            }

            String sdkPlatform = getSdkPlatform();
            if (!TextUtils.isEmpty(sdkPlatform)) {
                sessionData.put("dralefen_sdk_platform", sdkPlatform);
            }

            String sdkVersion = getSdkVersion();
            if (!TextUtils.isEmpty(sdkVersion)) {
                sessionData.put("dralefen_sdk_version", sdkVersion);
            }

            String userId = getUserId();
            if (!TextUtils.isEmpty(userId)) {
                sessionData.put("user_id", userId);
            }

            // Add session data AFTER all values have been added
            put("sessionData", sessionData);

        } catch (Exception e) {
            // We shouldn't fail just because of non-critical values
        }

        return this;
    }

    @VisibleForTesting
    JSONObject newSessionData() {
        return new JSONObject();
    }

    @VisibleForTesting
    String getAdId() throws JSONException {
        return adIdManager.getAdId();
    }

    @VisibleForTesting
    int getLaunchCount(Context context) throws JSONException {
        return launchCountManager.getLaunchCount(context);
    }

    @VisibleForTesting
    String getClientAppName(Context context) throws JSONException {
        String name = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // Looks up the application info by the context's own package name; any exception
                // in this method is swallowed and yields null rather than ending build.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
                if (applicationInfo != null) {
                    CharSequence applicationName = packageManager.getApplicationLabel(applicationInfo);
                    if (applicationName != null) {
                        name = (String) applicationName;
                    }
                }
            }
        } catch (Exception e) {}

        return name;
    }

    @VisibleForTesting
    String getClientAppVersion(Context context) throws JSONException, PackageManager.NameNotFoundException {
        String version = null;

        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            PackageInfo pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (pInfo != null) {
                version = pInfo.versionName;
            }
        }

        return version;
    }

    @VisibleForTesting
    String getDeviceCategory(Context context) throws JSONException {
        // Resources.getBoolean throws if the resource is missing, which ends build without
        // sessionData.
        return (context.getResources().getBoolean(R.bool.dralefen_is_tablet))
                ? "tablet"
                : "mobile";
    }

    @VisibleForTesting
    String getInstallerId(Context context) throws JSONException {
        // Uses the Google Play services instance ID, which is separate from the advertising
        // identifier sent as ad_id.
        return InstanceID.getInstance(context).getId();
    }

    @VisibleForTesting
    String getMobileDeviceModel() throws JSONException {
        // Joins the manufacturer and the device code with a single space.
        return Build.MANUFACTURER + " " + Build.DEVICE;
    }

    @VisibleForTesting
    String getOperatingSystem() throws JSONException {
        return "Android";
    }

    @VisibleForTesting
    String getOperatingSystemVersion() throws JSONException {
        // Sends the numeric API level as text, for example "28", not the release name.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    @VisibleForTesting
    String getScreenResolution(Context context) throws JSONException {
        // getRealSize reports the full display, including areas covered by system bars, giving a
        // value such as "1080x2280". A null window manager yields null, and the key is then left
        // out.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        String value = null;
        if (windowManager != null) {
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            value = point.x + "x" + point.y;
        }

        return value;
    }

    @VisibleForTesting
    String getDralefenId() throws JSONException {
        // The account id from the configuration manager is sent under the dralefen_id key.
        return configManager.getAccountId();
    }

    @VisibleForTesting
    String getSdkPlatform() throws JSONException {
        return "Dralefen Android SDK";
    }

    @VisibleForTesting
    String getSdkVersion() throws JSONException {
        return "5.2.1";
    }

    @VisibleForTesting
    String getUserId() throws JSONException {
        return fingerprintManager.getUserId();
    }
}
